/*
 * Pools push message objects so the parser can reuse them. parse takes an instance from a
 * synchronized pool of up to five and re-initialises it, or allocates a new one when the pool is
 * empty. recycle hands it back for the next parse.
 */
package com.jalrovik.flo.module.push;

import androidx.core.util.Pools;

import com.jalrovik.push.api.PushMessage.MessageParser;
import com.jalrovik.push.core.impl.BaseMessage;

public class PushMessage extends BaseMessage {
  private static final Pools.Pool<PushMessage> POOL = new Pools.SynchronizedPool<>(5);
  private PushMessage(int category, String message) {
    super(category, message);
  }

  private PushMessage init(int category, String message) {
    this.category = category;
    this.message = message;
    return this;
  }

  /**
   * After this call the caller must drop the instance, because a later parse may hand out the same
   * object with a new category and message.
   */
  public void recycle() {
    POOL.release(this);
  }

  public static class PushMessageFactory implements MessageParser<PushMessage> {

    // Reuses a pooled instance when one is available.
    @Override
    public PushMessage parse(int category, String message) {
      PushMessage msg = POOL.acquire();
      if(msg != null) {
        return msg.init(category, message);
      }
      return new PushMessage(category, message);
    }
  }
}
