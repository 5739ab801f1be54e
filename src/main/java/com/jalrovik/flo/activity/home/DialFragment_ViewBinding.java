/*
 * Connects DialFragment to its layout. The constructor looks up each required view by id, assigns
 * the two view fields, and attaches click, long-click and item-click listeners that forward to the
 * fragment's handler methods. Each view that gets a listener is kept in a field, so unbind can
 * detach exactly those listeners and drop every reference to the fragment and its views. The
 * delete button and the star key each carry both a click and a long-click listener. The list view
 * passes on only the tapped position.
 */
package com.jalrovik.flo.activity.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class DialFragment_ViewBinding implements Unbinder {
    /**
     * Cleared first in unbind; a null target marks the binding as released.
     */
    private DialFragment target;

    /**
     * These view fields exist only so unbind can remove the listeners that were set on them.
     */
    private View deleteView;
    private View dialView;
    private View key0View;
    private View key1View;
    private View key2View;
    private View key3View;
    private View key4View;
    private View key5View;
    private View key6View;
    private View key7View;
    private View key8View;
    private View key9View;
    private View keyStarView;
    private View keyJingView;
    private View listView;

    /**
     * Every lookup here is required. A missing id makes Utils throw an exception whose message
     * uses the quoted description to name the field or method that needed it, so the layout must
     * contain every id used below.
     */
    public DialFragment_ViewBinding(DialFragment target, View root) {
        this.target = target;
        target.mNumberInput = Utils.findRequiredViewAsType(root, R.id.input, "field 'mNumberInput'", TextView.class);
        // The delete view serves three bindings: it is cast for the mDelete field and receives
        // both the click and the long-click listener.
        View view = Utils.findRequiredView(root, R.id.delete, "field 'mDelete', method 'onClick', and method 'onLongClick'");
        target.mDelete = Utils.castView(view, R.id.delete, "field 'mDelete'", ImageView.class);
        deleteView = view;
        // The debouncing listener suppresses rapid repeat clicks before passing the view to the
        // fragment's onClick, which dispatches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The fragment's long-click result is returned unchanged, so its true value consumes the
        // gesture.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });

        // Dial shares onClick with delete; the fragment tells them apart by view id.
        view = Utils.findRequiredView(root, R.id.dial, "method 'onClick'");
        dialView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Each keypad key forwards to OnClick with a capital O, which is a separate method from
        // onClick.
        view = Utils.findRequiredView(root, R.id.key0, "method 'OnClick'");
        key0View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key1, "method 'OnClick'");
        key1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key2, "method 'OnClick'");
        key2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key3, "method 'OnClick'");
        key3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key4, "method 'OnClick'");
        key4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key5, "method 'OnClick'");
        key5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key6, "method 'OnClick'");
        key6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key7, "method 'OnClick'");
        key7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key8, "method 'OnClick'");
        key8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key9, "method 'OnClick'");
        key9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });

        // Like delete, the star key also gets a long-click listener, routed to the same
        // onLongClick.
        view = Utils.findRequiredView(root, R.id.key_star, "method 'OnClick' and method 'onLongClick'");
        keyStarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });
        view = Utils.findRequiredView(root, R.id.key_jing, "method 'OnClick'");
        keyJingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // Only the position is passed on; the fragment looks the record up in its own items list.
        view = Utils.findRequiredView(root, R.id.listview, "method 'onItemClick'");
        listView = view;
        ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                target.onItemClick(position);
            }
        });
    }

    @Override
    public void unbind() {
        DialFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any use of mNumberInput or mDelete by the fragment meets null.
        target.mNumberInput = null;
        target.mDelete = null;

        deleteView.setOnClickListener(null);
        deleteView.setOnLongClickListener(null);
        deleteView = null;
        dialView.setOnClickListener(null);
        dialView = null;
        key0View.setOnClickListener(null);
        key0View = null;
        key1View.setOnClickListener(null);
        key1View = null;
        key2View.setOnClickListener(null);
        key2View = null;
        key3View.setOnClickListener(null);
        key3View = null;
        key4View.setOnClickListener(null);
        key4View = null;
        key5View.setOnClickListener(null);
        key5View = null;
        key6View.setOnClickListener(null);
        key6View = null;
        key7View.setOnClickListener(null);
        key7View = null;
        key8View.setOnClickListener(null);
        key8View = null;
        key9View.setOnClickListener(null);
        key9View = null;
        keyStarView.setOnClickListener(null);
        keyStarView.setOnLongClickListener(null);
        keyStarView = null;
        keyJingView.setOnClickListener(null);
        keyJingView = null;
        ((AdapterView<?>) listView).setOnItemClickListener(null);
        listView = null;
    }
}
