// Stand-in for the AdFalcon SDK, which is not served here.
package com.noqoush.adfalcon.android.sdk.constant;

public enum ADFErrorCode {
}
