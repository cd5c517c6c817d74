/*
 * Exception with a fixed message, for when the account session changes during a refresh.
 */
package com.torvalia.app.data

class StaleAccountSessionException
    : Exception("Account session changed while refreshing")
