// Stand-in for the Microsoft Speech SDK (its native code runs on Android devices only, its cloud is not reachable here): only what the app calls.
package com.microsoft.cognitiveservices.speech;

public enum CancellationErrorCode { NoError, AuthenticationFailure, ConnectionFailure }
