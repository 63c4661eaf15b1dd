/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Answer of AddToFavAsync; the app reads only the status and message passed beside it.
 */
public class AddToFavOutputModel {
}
