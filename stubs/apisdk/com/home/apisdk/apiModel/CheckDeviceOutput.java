/*
 * Stand-in for the backend's client library (com.home.apisdk), which no registry serves. Written
 * only from the app's own calls.
 */
package com.home.apisdk.apiModel;

/**
 * Answer type of CheckDeviceAsyncTask.CheckDeviceListener; the app reads nothing from it.
 */
public class CheckDeviceOutput {
}
