/*
 * Load-error policy for playback: five retries, or six for progressive live media, with a delay
 * that grows one second per error up to five seconds. Parse, file-not-found and unexpected loader
 * errors are not retried, and HTTP 404, 410 and 416 responses are blacklisted for one minute.
 */
package com.galrifen.bpl.local.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class HttpLoadErrorPolicy implements LoadErrorHandlingPolicy {

    @Override
    public int getMinimumLoadableRetryCount(int dataType) {

        int minupleCount = 5;
        if (dataType == C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE) {
            minupleCount = 6;//live视频重试次数增加
        }
        return minupleCount;
    }

    /**
     * 返回错误之后等待重试的时间，效果可以自己实现，因为有重试次数控制，建议从短至长之后保持不变。
     */
    @Override
    public long getRetryDelayMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        if (exception instanceof ParserException
                || exception instanceof FileNotFoundException
                || exception instanceof Loader.UnexpectedLoaderException) {
            // C.TIME_UNSET tells the loader not to retry these errors.
            return C.TIME_UNSET;
        }
        // errorCount 1 waits 0 ms, 3 waits 2000 ms, and 7 would be 6000 but is capped at 5000.
        return Math.min((errorCount - 1) * 1000, 5000);
    }

    /**
     * 发生了Http错误之后会回调到这里做出最终的决断
     */
    @Override
    public long getBlacklistDurationMsFor(int dataType, long loadDurationMs, IOException exception, int errorCount) {
        // Stays unset, meaning no blacklisting, for any other exception or status code.
        long blackListTime = C.TIME_UNSET;
        if (exception instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException responseException = (HttpDataSource.InvalidResponseCodeException) exception;
            int errorCode = responseException.responseCode;
            if (errorCode == 404      //Not Found
                    || errorCode == 410    //Gone
                    || errorCode == 416)  //Range Not Satisfiable
            {
                blackListTime = 1000 * 60;
            }
        }
        return blackListTime;
    }
}
