/*
 * Stand-in for the Tencent QQ SDK's UiError, not the real SDK: the error passed to
 * IUiListener.onError (this stand-in never reports one).
 */
package com.tencent.tauth;

public class UiError {
}
