// Stand-in for the Facebook Audience Network SDK (not served here): the error a load reports.
package com.facebook.ads;

public class AdError {
}
