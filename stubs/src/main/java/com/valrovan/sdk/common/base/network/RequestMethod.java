// Stand-in for the outside HTTP library (a NoHttp-like client) the AppLog code imports: only the members it calls.
package com.valrovan.sdk.common.base.network;

public enum RequestMethod {
    POST
}
