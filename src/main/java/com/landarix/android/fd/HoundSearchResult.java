/*
 * Each outcome is built only through one of three factory methods: success sets the response and
 * search info, error sets the exception, error type and search info, and aborted sets only the
 * flag, so an aborted result carries no search info. hasResult is true exactly when a non-null
 * response was stored, so a success created with a null response reports no result.
 */
package com.landarix.android.fd;

import com.landarix.android.sdk.VoiceSearchInfo;
import com.landarix.core.model.sdk.HoundResponse;

/**
 * Holds the outcome of a voice search: either a response, an error with its
 * type ({@link HoundSearchResult#getErrorType()}) and exception
 * ({@link HoundSearchResult#getException()}), or an abort
 * ({@link HoundSearchResult#isAborted()}).
 */
public class HoundSearchResult {
    private HoundResponse         response;
    private Exception             exception;
    private boolean               aborted;
    private VoiceSearchInfo.ErrorType errorType;
    private VoiceSearchInfo       searchInfo;


    private HoundSearchResult()
    {
    }

    public static HoundSearchResult createSuccess(HoundResponse response, VoiceSearchInfo searchInfo)
    {
        HoundSearchResult sr = new HoundSearchResult();
        sr.response = response;
        sr.searchInfo = searchInfo;
        return sr;
    }

    public static HoundSearchResult createError(Exception exception, VoiceSearchInfo.ErrorType type, VoiceSearchInfo searchInfo)
    {
        HoundSearchResult sr = new HoundSearchResult();
        sr.exception = exception;
        sr.errorType = type;
        sr.searchInfo = searchInfo;
        return sr;
    }

    public static HoundSearchResult createAborted()
    {
        HoundSearchResult sr = new HoundSearchResult();
        sr.aborted = true;
        return sr;
    }

    public boolean hasResult()
    {
        return response != null;
    }

    public HoundResponse getResponse()
    {
        return response;
    }

    public Exception getException()
    {
        return exception;
    }

    public boolean isAborted()
    {
        return aborted;
    }

    public VoiceSearchInfo.ErrorType getErrorType()
    {
        return errorType;
    }

    public VoiceSearchInfo getSearchInfo() {
        return searchInfo;
    }
}
