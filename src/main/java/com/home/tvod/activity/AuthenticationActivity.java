package com.home.tvod.activity;

/**
 * Sign-in screen for a user with no stored user id. It is LoginActivity under the name the
 * language picker uses: the same login form, with "Register now" opening RegisterActivity and
 * "Forgot password" opening ForgotPasswordActivity.
 */
public class AuthenticationActivity extends LoginActivity {
}
