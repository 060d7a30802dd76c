package com.lanronia.cinta.common;

import android.content.Context;

import com.lanronia.cinta.services.NewMessageRetrieverService;

/**
 * Fetches the unread messages after the given message id: the work is NewMessageRetrieverService's,
 * which this task starts off the caller's thread.
 */
public class NewMessageRetriverAsyncTask extends CustomAsyncTask<Void, Void, Void> {

    private final Context context;
    private final long lastMessageId;

    public NewMessageRetriverAsyncTask(Context context, long lastMessageId) {
        super(context);
        this.context = context.getApplicationContext();
        this.lastMessageId = lastMessageId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        context.startService(NewMessageRetrieverService.getNewInstance(context, lastMessageId));
        return null;
    }
}
