package com.valvirex.module.call.board.view;

// Handed through to the texture view for off-screen rendering.
public interface OffScreenRenderListener {
}
