// Stand-in for the Chartboost SDK's ChartboostDelegate: XSECpiHelper only names the type (passing null) when it looks up Chartboost.onCreate.
package com.chartboost.sdk;

public interface ChartboostDelegate {
}
