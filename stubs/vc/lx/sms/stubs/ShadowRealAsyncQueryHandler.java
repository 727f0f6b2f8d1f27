package vc.lx.sms.stubs;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric, whose own AsyncQueryHandler shadow answers a query inside startQuery,
 * before the caller's next line runs, which a phone never does. This empty shadow takes its place
 * so Android's own AsyncQueryHandler runs: the query on its worker thread, onQueryComplete on the
 * main looper. Use with @Config(shadows = ShadowRealAsyncQueryHandler.class).
 */
@Implements(AsyncQueryHandler.class)
public class ShadowRealAsyncQueryHandler {
}
