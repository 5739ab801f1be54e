/*
 * Lays out the whiteboard toolbar around a texture view and forwards work to it. initViews must
 * run after the layout is inflated: it finds the child views, registers this view as click
 * listener, builds pressed and unpressed color icons, and sets the starting pen and color. Clicks
 * pick a pen type or color or request a clear, touches go to the texture view, and applyMessages
 * replays batches of remote lines and clears. Most methods use textureView, so initViews has to
 * set it before they are called.
 */
package com.valvirex.module.call.board.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.module.call.board.data.LineMessage;
import com.valvirex.module.call.board.data.SharingMessage;
import com.valvirex.resource.ResourceIds;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.HashSet;
import java.util.List;

public class WhiteBoardView extends RelativeLayout implements View.OnClickListener {
    private static final Logger2 LOG = LoggerManager.getLogger("WhiteBoardView");

    private WhiteBoardTextureView textureView;
    private View penBoard;
    private View colorBoard;
    private TextView colorSelectView;
    private StateListDrawable blueDrawable;
    private StateListDrawable blackDrawable;
    private StateListDrawable redDrawable;
    private StateListDrawable yellowDrawable;
    /**
     * Holds only the three tool buttons; color and clear buttons are left out, so clicking them
     * never changes which tool is activated.
     */
    private HashSet<View> buttons;

    public WhiteBoardView(Context context) {
        super(context);
    }

    public WhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assumes the id exists in the inflated layout, and returns the view for callers that keep it.
     */
    private View bindClick(int resId) {
        View view = findViewById(resId);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * All four icons take the blue icon's intrinsic size. setCompoundDrawables draws with the
     * bounds already set, and a drawable's bounds start empty.
     */
    private void setDrawableBounds(StateListDrawable drawable) {
        drawable.setBounds(0, 0, blueDrawable.getIntrinsicWidth(), blueDrawable.getIntrinsicHeight());
    }

    private void hideColorBoard() {
        colorBoard.setVisibility(View.GONE);
    }

    /**
     * Radio-style: activates the given button and deactivates the other two.
     */
    private void setActive(View button) {
        for (View targetButton : buttons) {
            targetButton.setActivated(targetButton == button);
        }
    }

    public void initViews() {
        // Assigned first because setBackgroundColor below is overridden to use textureView.
        textureView = (WhiteBoardTextureView) findViewById(ResourceIds.ViewIds.whiteboard_texture);
        penBoard = findViewById(ResourceIds.ViewIds.whiteboard_pen_board);
        colorBoard = findViewById(ResourceIds.ViewIds.whiteboard_color_board);
        colorSelectView = (TextView) bindClick(ResourceIds.ViewIds.whiteboard_color_select);
        setBackgroundColor(0xff41464c);

        buttons = new HashSet<>(3);
        View pencil = bindClick(ResourceIds.ViewIds.whiteboard_pencil);
        buttons.add(pencil);
        buttons.add(bindClick(ResourceIds.ViewIds.whiteboard_marker));
        buttons.add(bindClick(ResourceIds.ViewIds.whiteboard_eraser));
        // Clear is clickable but is not a tool, so it stays out of buttons.
        bindClick(ResourceIds.ViewIds.whiteboard_clear);

        bindClick(ResourceIds.ViewIds.whiteboard_color_yellow);
        bindClick(ResourceIds.ViewIds.whiteboard_color_black);
        bindClick(ResourceIds.ViewIds.whiteboard_color_blue);
        bindClick(ResourceIds.ViewIds.whiteboard_color_red);

        blueDrawable = new StateListDrawable();
        // A state list uses the first matching entry; the first entry matches only when not
        // pressed, the second only when pressed.
        blueDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_blue_selected));
        blueDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_blue_selected_pressed));

        blackDrawable = new StateListDrawable();
        blackDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_black_selected));
        blackDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_black_selected_pressed));

        redDrawable = new StateListDrawable();
        redDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_red_selected));
        redDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_red_selected_pressed));

        yellowDrawable = new StateListDrawable();
        yellowDrawable.addState(new int[]{-android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_yellow_selected));
        yellowDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(ResourceIds.DrawableIds.whiteboard_yellow_selected_pressed));

        // Runs after blueDrawable exists, since each call reads its intrinsic size.
        rx.Observable.just(blueDrawable, blackDrawable, redDrawable, yellowDrawable).subscribe(this::setDrawableBounds);

        // The starting state matches the pencil button and the blue color entry: OPAQUE pen,
        // pencil activated, color 0x2081bf.
        textureView.setCurrentLocalPenType(PenType.OPAQUE);
        pencil.setActivated(true);

        textureView.setLocalColor(0x2081bfL);
    }

    public void setSize(int width, int height) {
        textureView.setContentSize(width, height);
    }

    /**
     * Type 2 clears the board; any other message is cast to LineMessage, which matches what
     * BoardManager puts in its buffer. A clear resets requestUpdate, so a render is requested only
     * if a line after the last clear in the batch reported a change; line then clear leaves it
     * false, while clear then line can set it true.
     */
    public void applyMessages(List<SharingMessage> messages) {
        boolean requestUpdate = false;
        for (SharingMessage message : messages) {
            if (message.type == 2) {
                clearBoard();
                requestUpdate = false;
            } else {
                requestUpdate |= textureView.drawRemoteLine((LineMessage) message);
            }
        }
        if (requestUpdate) {
            textureView.requestRender();
        }
    }

    public void clearBoard() {
        textureView.clearBoard();
    }

    @Override
    public void onClick(View v) {
        // Clicks before initViews, or while the texture view is locked, are ignored.
        if(null == textureView || textureView.locked){
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.ViewIds.whiteboard_color_select) {
            // Opens the color palette; picking a color, or any touch on this view, hides it again.
            colorBoard.setVisibility(View.VISIBLE);
        } else if (id == ResourceIds.ViewIds.whiteboard_pencil) {
            textureView.setCurrentLocalPenType(PenType.OPAQUE);
            setActive(v);
        } else if (id == ResourceIds.ViewIds.whiteboard_marker) {
            textureView.setCurrentLocalPenType(PenType.TRANSLUCENT);
            setActive(v);
        } else if (id == ResourceIds.ViewIds.whiteboard_eraser) {
            textureView.setCurrentLocalPenType(PenType.ERASER);
            setActive(v);
        } else if (id == ResourceIds.ViewIds.whiteboard_color_yellow) {
            // Colors are 24-bit RGB. Each color button also swaps the selector's bottom icon to
            // the matching state list and closes the palette.
            textureView.setLocalColor(0xffc766L);
            colorSelectView.setCompoundDrawables(null, null, null, yellowDrawable);
            hideColorBoard();
        } else if (id == ResourceIds.ViewIds.whiteboard_color_black) {
            textureView.setLocalColor(0x181818L);
            colorSelectView.setCompoundDrawables(null, null, null, blackDrawable);
            hideColorBoard();
        } else if (id == ResourceIds.ViewIds.whiteboard_color_blue) {
            textureView.setLocalColor(0x2081bfL);
            colorSelectView.setCompoundDrawables(null, null, null, blueDrawable);
            hideColorBoard();
        } else if (id == ResourceIds.ViewIds.whiteboard_color_red) {
            textureView.setLocalColor(0xff6666L);
            colorSelectView.setCompoundDrawables(null, null, null, redDrawable);
            hideColorBoard();
        } else if (id == ResourceIds.ViewIds.whiteboard_clear) {
            // A local clear goes through requestClear, while remote clears in applyMessages call
            // clearBoard.
            textureView.requestClear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes an open palette, even when the texture view then consumes the event.
        if (colorBoard.getVisibility() == View.VISIBLE) {
            colorBoard.setVisibility(View.GONE);
        }
        // Falls back to RelativeLayout handling only when the texture view declines the event.
        if (!textureView.onTouchEvent(event)) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The layout takes the given color, but the texture view always gets the fixed 0xff41464c,
        // the same value initViews passes in.
        textureView.setWhiteBoardBackgroundColor(0xff41464c);
    }

    public void setDeviceUrl(String url) {
        textureView.setDeviceUrl(url);
    }

    public void setOffScreenRender(OffScreenRenderListener listener) {
        textureView.setOffScreenRender(listener);
        // Re-applies the same fixed background to the texture view after handing it the listener.
        textureView.setWhiteBoardBackgroundColor(0xff41464c);
    }

    public void setWhiteBoardViewListener(BoardMessageListener listener) {
        textureView.setWhiteBoardViewListener(listener);
    }
}
