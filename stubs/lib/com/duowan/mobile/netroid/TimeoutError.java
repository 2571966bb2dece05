// Replacement of the netroid library: the request timed out on every try.
package com.duowan.mobile.netroid;

public class TimeoutError extends NetroidError {
}
