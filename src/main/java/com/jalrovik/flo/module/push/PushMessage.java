package com.jalrovik.flo.module.push;

import androidx.core.a.c_2;

import com.jalrovik.push.core.IncomingMessage;
import com.jalrovik.push.core.impl.BaseMessage;

public class PushMessage extends BaseMessage {
  private static final c_2.a_2<PushMessage> POOL = new c_2.c_3<>(5);
  private PushMessage(int category, String message) {
    super(category, message);
  }

  private PushMessage init(int category, String message) {
    this.category = category;
    this.message = message;
    return this;
  }

  public void recycle() {
    POOL.a(this);
  }

  public static class PushMessageFactory implements IncomingMessage.MessageParser {

    // Reuses a pooled instance when one is available.
    @Override
    public PushMessage parse(int category, String message) {
      PushMessage msg = POOL.a();
      if(msg != null) {
        return msg.init(category, message);
      }
      return new PushMessage(category, message);
    }
  }
}
