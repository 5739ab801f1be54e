/*
 * Abstract container that places a local preview cell and remote participant cells inside itself,
 * using rectangles given as fractions of its own width and height. updateLayout compares each new
 * list of layout items with the previous one and reuses, resets or removes cells held in three
 * maps: by layout index, by participant id for participants without video, and by remote id for
 * pending ones. It then binds each cell's display state and rebuilds the drawing order that
 * getChildDrawingOrder and toggleLayout rely on, while onLayout turns the stored rectangles into
 * pixel bounds. A one-second main-thread timer counts down face overlays, which appear only on
 * cells at least half the view tall, and destroy stops that timer. Subclasses provide the preview
 * cell through getPreviewCell and a hook, initCells, that runs from every constructor.
 */
package com.valvirex.module.call.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.data.AiUserInfo;
import com.valvirex.module.call.data.LayoutItem;
import com.valvirex.module.call.video.model.CellViewState;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.module.call.video.layout.DefaultLayoutTemplate;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutData;
import com.valvirex.resource.ResourceIds.StringIds;
import com.jalrovik.check.CollectionUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class VideoGroupView extends ViewGroup {

    private static final Logger2 LOG = LoggerManager.getLogger("VideoGroupView");
    /**
     * Remote cells that show video, keyed by layoutIndex; a cell stays here after leaving the
     * layout and is emptied for reuse rather than removed.
     */
    private SparseArray<VideoCell> mVideoCells;
    /**
     * Cells for participants without video (invalid item with participantId > 0), keyed by
     * participant id; they are detached once the participant leaves that state.
     */
    private SparseArray<VideoCell> mMuteCells;
    /**
     * Placeholder cells for items with neither a valid index nor a positive participant id, keyed
     * by remoteId.
     */
    private Map<String, VideoCell> mPendingCells;
    private SparseArray<AiUserInfo> mAiUserInfos;
    /**
     * Face overlay entries keyed by participant id, where 0 means the local preview; each entry's
     * timer counts down once per second.
     */
    private SparseArray<AiFacesInfo> mAiFaces;
    /**
     * Last list given to updateLayout or recycleCells; used for change detection and to map
     * participant ids to layout indexes.
     */
    private List<LayoutItem> mLayoutList;
    /**
     * Full child drawing order: children outside the current layout first, in index order, then
     * the layout's cells in list order. It is used only while its size equals getChildCount.
     */
    private ArrayList<Integer> mDrawIndexes;
    /**
     * Child index of each laid-out cell in layout list order; entry 0 is the cell that
     * toggleLayout raises to the top.
     */
    private ArrayList<Integer> mChildIndexes;
    /**
     * Flipped by toggleLayout and kept across layout updates.
     */
    private boolean mFlipped;
    private boolean mShowFaceRecognition = false;
    private Subscription mFaceSubscription;
    private int mDisplayNameSize;

    public VideoGroupView(Context context) {
        super(context);
        init(context);
    }

    public VideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // When flipped, the first remote cell is drawn last (on top); otherwise child 0 is drawn last.
    private int getDrawingIndex(int childCount, int i) {
        // Example: children 0..3, mDrawIndexes [0,2,1,3], mChildIndexes [2,1,3]. Unflipped, i =
        // 0..3 yields 2,1,3,0: entries shift left by one and child 0 takes the last slot, so this
        // branch expects mDrawIndexes to start with 0. Flipped, switchIndex is 2; it fills the
        // last slot and its own position gets the final entry, 3, giving 0,3,1,2.
        final int last = childCount - 1;
        if (mFlipped && !mChildIndexes.isEmpty()) {
            final int switchIndex = mChildIndexes.get(0);
            if (i >= last)
                return switchIndex;
            final int index = mDrawIndexes.get(i);
            return index != switchIndex ? index : mDrawIndexes.get(last);
        } else {
            return i >= last ? 0 : mDrawIndexes.get(i + 1);
        }
    }

    /**
     * Truncates toward zero, e.g. scale(1080, 0.333f) gives 359, with the .64 dropped.
     */
    public static int scale(int value, float factor) {
        return (int) (value * factor);
    }

    /**
     * Maps the item's layoutVideoState to status text plus cover and text flags; a null or empty
     * state goes to the default branch.
     */
    static CellViewState buildCellState(Resources res, LayoutItem item) {
        String layoutState = TextUtils.isEmpty(item.layoutVideoState) ? "" : item.layoutVideoState;
        boolean showCover;
        boolean showText;
        String state;
        switch (layoutState) {
            case "kLayoutStateNoDecoder":
            case "kLayoutStateNoBandwidth":
                state = res.getString(StringIds.video_cannot_receive);
                showCover = true;
                showText = true;
                break;
            case "kLayoutStateRequesting":
                state = res.getString(StringIds.video_requesting);
                showCover = true;
                showText = true;
                break;
            case "kLayoutStateAudioOnly":
            case "kLayoutStateTelephone":
                state = res.getString(StringIds.audio_only_fullscreen);
                showCover = false;
                showText = true;
                break;
            case "kLayoutStateMute":
                // A muted video picks a reason-specific string and keeps call_video_pause for any
                // reason not listed. Without video mute there is no break, so control falls into
                // the kLayoutStateMiss case: empty text, cover and text on.
                if (item.isVideoMute) {
                    showCover = true;
                    showText = true;
                    int textId = StringIds.call_video_pause;
                    switch (item.videoMuteReason) {
                        case "MuteByUser":
                            textId = StringIds.mute_by_user;
                            break;
                        case "MuteByNoInput":
                            textId = StringIds.mute_by_noinput;
                            break;
                        case "MuteByBWLimit":
                            textId = StringIds.mute_by_bwlimit;
                            break;
                        case "MuteByConfMgmt":
                            textId = StringIds.mute_by_confmanager;
                            break;
                    }
                    state = res.getString(textId);
                    break;
                }
            case "kLayoutStateMiss":
                state = "";
                showCover = true;
                showText = true;
                break;
            default:
                state = "";
                showCover = true;
                showText = item.isVideoMute;
                break;
        }
        // The text flag is forced on whenever video is muted, so an audio-only item with
        // isVideoMute true still shows its text.
        return CellViewState.of(
                item.remoteName,
                item.avatar,
                showCover,
                showText || item.isVideoMute,
                item.isAudioMute,
                state,
                item.isActiveSpeaker
        );
    }

    /**
     * Removes the overlay only from a remote cell whose rect spans at least half the view's
     * height; smaller cells keep what they show.
     */
    private void clearFaceInfoForParticipant(int participantId) {
        VideoCell cell = getVideoCellByParticipant(participantId);
        if (cell != null) {
            CellData cd = cell.getLayoutData();
            RectF rc = cd.getRect();
            if (rc.bottom - rc.top >= 0.5) {
                cell.setAiFaceInfo(null);
            }
        }
    }

    /**
     * The tick value is ignored; each tick only advances the countdown.
     */
    private void onFaceTimerTick(Long aLong) {
        expireFaceInfos();
    }

    /**
     * Converts the cell's fractional rect to pixels of the given size and lays out the cell's
     * container view.
     */
    public static void layoutCell(int width, int height, VideoCell cell) {
        CellData cd = cell.getLayoutData();
        RectF rect = cd.getRect();
        LOG.info(String.format("layoutCell viewId=%d, layout %s", cell.getViewId(), rect.toString()));
        layoutView(cell.getCellLayout(), width, height, rect);
    }

    /**
     * Rect edges are fractions of the view: width 1920, height 1080 and rect (0.5, 0, 1, 0.5) give
     * bounds [960, 0, 1920, 540].
     */
    public static void layoutView(View view, int width, int height, RectF rect) {
        int left = scale(width, rect.left);
        int top = scale(height, rect.top);
        int right = scale(width, rect.right);
        int bottom = scale(height, rect.bottom);
        LOG.info(String.format("layoutView [%d, %d, %d, %d]", left, top, right, bottom));
        view.layout(left, top, right, bottom);
    }

    /**
     * Handles an empty or null new list: stores it as the current list, tears down the cells of
     * the previous list, then places the preview.
     */
    private void recycleCells(List<LayoutItem> newList, CellData preview) {
        List<LayoutItem> oldList = mLayoutList;
        mLayoutList = newList;
        int size = CollectionUtils.isEmpty(oldList) ? 0 : oldList.size();
        for (int i = 0; i < size; i++) {
            LayoutItem item = oldList.get(i);
            int vid = item.layoutIndex;
            int pid = item.participantId;
            // Invalid items own cells that are discarded: pending ones keyed by remoteId when pid
            // <= 0, otherwise mute ones keyed by pid; both leave the view hierarchy.
            if (!item.isValid()) {
                if (pid <= 0) {
                    VideoCell cell = mPendingCells.get(item.remoteId);
                    if (cell != null) {
                        mPendingCells.remove(item.remoteId);
                        removeView(cell.getCellLayout());
                    }
                } else {
                    VideoCell cell = mMuteCells.get(pid);
                    if (cell != null) {
                        mMuteCells.remove(pid);
                        removeView(cell.getCellLayout());
                    } else {
                        LOG.error("handleLayoutChanged: cannot find mute cell for participantId=" + pid);
                    }
                }
            } else {
                // Video cells stay attached for reuse and are only emptied; unlike updateLayout,
                // this path does not reset their view and participant ids.
                VideoCell cell = mVideoCells.get(vid);
                if (cell != null) {
                    cell.setLayoutData(DefaultLayoutTemplate.EMPTY_CELL);
                    cell.bind(CellViewState.EMPTY, false);
                } else {
                    LOG.error("handleLayoutChanged: cannot find video cell for vid=" + vid);
                }
            }
        }
        // mDrawIndexes is left as it was, so removing views here can make its size differ from the
        // child count, in which case getChildDrawingOrder uses the default order.
        getPreviewCell().setLayoutData(preview);
    }

    /**
     * Takes the first item in the current list with this participant id and returns the video cell
     * under its layoutIndex; with no match the lookup uses key 0 and returns whatever is stored
     * there, or null.
     */
    private VideoCell getVideoCellByParticipant(int participantId) {
        int v = 0;
        for (LayoutItem layoutItem : mLayoutList) {
            if (participantId == layoutItem.participantId) {
                v = layoutItem.layoutIndex;
                break;
            }
        }
        return mVideoCells.get(v);
    }

    private void init(Context context) {
        // Without this flag the framework never calls getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
        // Runs before the maps below exist, so initCells must not use them; a subclass's own field
        // initializers have not run yet either.
        initCells(context);
        mVideoCells = new SparseArray<>();
        mMuteCells = new SparseArray<>();
        mPendingCells = new HashMap<>();
        mAiUserInfos = new SparseArray<>();
        mAiFaces = new SparseArray<>();
        mDrawIndexes = new ArrayList<>();
        mChildIndexes = new ArrayList<>();
        // Ticks once per second on the main thread to expire face infos.
        mFaceSubscription = rx.Observable
                .interval(1000L, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> onFaceTimerTick(aLong));
    }

    /**
     * Each tick decrements every entry's timer, and an entry whose timer reaches exactly 0 is
     * dropped with its overlay cleared; a timer of 3 clears on the third tick. Id 0 targets the
     * preview, any other id the matching remote cell.
     */
    private void expireFaceInfos() {
        int cnt = mAiFaces.size();
        for (int i = 0; i < cnt; i++) {
            AiFacesInfo facesInfo = mAiFaces.valueAt(i);
            if (facesInfo != null) {
                if (--facesInfo.timer == 0) {
                    mAiFaces.remove(facesInfo.participantId);
                    if (facesInfo.participantId == 0) {
                        setPreviewCellFaceInfo(null);
                    } else {
                        clearFaceInfoForParticipant(facesInfo.participantId);
                    }
                }
            }
        }
    }

    /**
     * Clears the overlays but keeps the entries in mAiFaces so showFaceInfos can restore them; the
     * half-height rule also limits the clearing.
     */
    private void hideFaceInfos() {
        int cnt = mAiFaces.size();
        for (int i = 0; i < cnt; i++) {
            AiFacesInfo facesInfo = mAiFaces.valueAt(i);
            if (facesInfo.participantId == 0) {
                setPreviewCellFaceInfo(null);
            } else {
                clearFaceInfoForParticipant(facesInfo.participantId);
            }
        }
    }

    /**
     * Re-applies every stored entry to the preview (id 0) or to that participant's remote cell.
     */
    private void showFaceInfos() {
        int cnt = mAiFaces.size();
        for (int i = 0; i < cnt; i++) {
            AiFacesInfo facesInfo = mAiFaces.valueAt(i);
            if (facesInfo.participantId == 0) {
                setPreviewCellFaceInfo(facesInfo);
            } else {
                setRemoteCellFaceInfo(facesInfo);
            }
        }
    }

    /**
     * Null clears the overlay. The preview takes it only when its rect is at least half the view
     * tall, and nothing happens while it has no layout data.
     */
    private void setPreviewCellFaceInfo(AiFacesInfo facesInfo) {
        BaseVideoCell videoCell = getPreviewCell();
        if (videoCell != null) {
            CellData cd = videoCell.getLayoutData();
            if (cd != null) {
                RectF rc = cd.getRect();
                float height = rc.bottom - rc.top;
                LOG.debug("rectF:" + rc);
                if (height >= 0.5) {
                    videoCell.setAiFaceInfo(facesInfo);
                }
            }
        }
    }

    /**
     * Same half-height rule as the preview, applied to the remote cell found through the current
     * layout list.
     */
    private void setRemoteCellFaceInfo(AiFacesInfo facesInfo) {
        VideoCell cell = getVideoCellByParticipant(facesInfo.participantId);
        if (cell != null) {
            CellData cd = cell.getLayoutData();
            RectF rc = cd.getRect();
            if (rc.bottom - rc.top >= 0.5) {
                cell.setAiFaceInfo(facesInfo);
            }
        }
    }

    public void clear() {

    }

    protected abstract void initCells(Context context);

    /**
     * Passes avatar and remote to the preview cell, or only logs when the subclass returns no
     * preview.
     */
    public void setLocalAvatar(Drawable avatar, String remote) {
        BaseVideoCell videoCell = getPreviewCell();
        if (videoCell != null) {
            videoCell.setPreview(avatar, remote);
        } else {
            LOG.error("setPreviewValues: mPreviewCell is null");
        }
    }

    /**
     * onLayout reads this rect to position the preview.
     */
    public void setPreviewLayoutData(CellData cellData) {
        BaseVideoCell videoCell = getPreviewCell();
        if (videoCell != null) {
            videoCell.setLayoutData(cellData);
        }
    }

    public void setCameraUnavailable(boolean unavailable, String reason) {
        BaseVideoCell previewCell = getPreviewCell();
        if (previewCell != null) {
            previewCell.setPausedState(unavailable, reason);
        } else {
            LOG.error("setCameraUnavailable: previewCell is null");
        }
    }

    /**
     * Shows the hint on the preview while no video is available.
     */
    public void setNoCameraHint(boolean videoAvailable, String hint) {
        // Inverts the flag, so videoAvailable false puts the preview into its paused state with
        // the hint as reason.
        setCameraUnavailable(!videoAvailable, hint);
    }

    /**
     * Places the preview where the template puts it before the first layout update.
     */
    public void setLayoutTemplate(LayoutData template) {
        // Only the template's preview rect is used here; remote rects come from the LayoutData
        // passed to updateLayout.
        setPreviewLayoutData(template.getPreview());
    }

    /**
     * Reconciles cells with a new list in four passes: classify the new items, release cells the
     * old list had but the new one lacks, bind and position a cell per item, then rebuild the
     * drawing order and place the preview.
     */
    public void updateLayout(boolean isPause, List<LayoutItem> list, LayoutData layoutData) {
        if (CollectionUtils.isEmpty(list)) {
            // When paused, the preview goes to the first fixed preview slot instead of the
            // template's; the drawing order lists are not touched on this path.
            recycleCells(list,isPause ? LayoutConstants.PREVIEW_CELLS[0] : layoutData.getPreview());
            return;
        }
        Resources res = getResources();
        List<LayoutItem> oldList = mLayoutList == null ? Collections.<LayoutItem>emptyList() : mLayoutList;
        // An element-wise equal list skips all work, even when layoutData or isPause changed.
        if (oldList.equals(list)) {
            LOG.debug("handleLayoutChanged: ignored since no changed");
            return;
        }
        mLayoutList = list;
        final int size = list.size();
        Set<Integer> usedVid = new HashSet<>(size);
        Set<Integer> usedPid = new HashSet<>(size);
        Set<String> pendingUris = new HashSet<>(size);
        // New items fall into three kinds, each tracked by its own key: valid ones by layoutIndex,
        // video-less ones by positive participantId, the rest by remoteId.
        for (int i = 0; i < size; i++) {
            LayoutItem item = list.get(i);
            int vid = item.layoutIndex;
            if (item.isValid()) {
                usedVid.add(vid);
            } else if (item.participantId > 0) {
                usedPid.add(item.participantId);
            } else {
                pendingUris.add(item.remoteId);
            }
        }
        for (int i = 0, oldSize = oldList.size(); i < oldSize; i++) {
            LayoutItem item = oldList.get(i);
            int vid = item.layoutIndex;
            // Old video cells are found by vid > 0 rather than isValid; a freed one is emptied and
            // its ids set to -1 but stays attached for reuse.
            if (vid > 0 && !usedVid.contains(vid)) {
                VideoCell cell = mVideoCells.get(vid);
                if (cell != null) {
                    cell.setLayoutData(DefaultLayoutTemplate.EMPTY_CELL);
                    cell.setViewId(-1);
                    cell.setParticipantId(-1); //reset participant id.
                    cell.bind(CellViewState.EMPTY, false);
                } else {
                    LOG.error("handleLayoutChanged: cannot find video cell for vid=" + vid);
                }
            }
            int pid = item.participantId;
            // Mute cells whose participant id is no longer among the new video-less items are
            // detached and forgotten.
            if (!usedPid.contains(pid)) {
                VideoCell cell = mMuteCells.get(pid);
                if (cell != null) {
                    mMuteCells.remove(pid);
                    removeView(cell.getCellLayout());
                } else {
                    LOG.error("handleLayoutChanged: cannot find mute cell for participantId=" + pid);
                }
            }
            String uri = item.remoteId;
            // Pending cells are matched by remoteId only for old items with both ids 0.
            if (vid == 0 && pid == 0 && !pendingUris.contains(uri)) {
                VideoCell cell = mPendingCells.get(uri);
                if (cell != null) {
                    mPendingCells.remove(uri);
                    removeView(cell.getCellLayout());
                } else {
                    LOG.error("handleLayoutChanged: cannot find pending cell for uri=" + uri);
                }
            }
        }
        CellData[] cells = layoutData.getRemotes();
        Context context = getContext();
        mDrawIndexes.clear();
        mChildIndexes.clear();
        // Three items with isSwitchActiveSpeaker false give true; a single item always gives
        // false.
        boolean multiSplit = size > 1 && !layoutData.isSwitchActiveSpeaker();
        for (int i = 0; i < size; i++) {
            LayoutItem item = list.get(i);
            // Skipped items get no cell and no drawing slot, but i still advances, so template
            // rects stay tied to list positions: for [A, NotSet, B], B takes remotes[2].
            if (TextUtils.equals(item.layoutVideoState, "kLayoutStateNotSet")) {
                continue;
            }
            int vid = item.layoutIndex;
            int pid = item.participantId;
            String uri = item.remoteId;
            VideoCell cell;
            if (item.isValid()) {
                cell = mVideoCells.get(vid);
                if (cell == null) {
                    LOG.debug("handleLayoutChanged: new remote video cell for vid: " + vid);
                    cell = new RemoteVideoCell(context);
                    // New cells are appended, so their child index is the current last one.
                    addView(cell.getCellLayout());
                    mVideoCells.put(vid, cell);
                }
            } else {
                if (pid > 0) {
                    LOG.debug("handleLayoutChanged: no vid but pid, show no video view.");
                    cell = mMuteCells.get(pid);
                    if (cell == null) {
                        cell = new NoVideoCell(context);
                        addView(cell.getCellLayout());
                        mMuteCells.put(pid, cell);
                    }
                } else {
                    LOG.debug("handleLayoutChanged: no vid nor pid, show pending view.");
                    cell = mPendingCells.get(uri);
                    if (cell == null) {
                        cell = new NoVideoCell(context);
                        addView(cell.getCellLayout());
                        mPendingCells.put(uri, cell);
                    }
                }
            }
            // Recorded in list order; getDrawingIndex treats the first entry as the cell to raise
            // when flipped.
            mChildIndexes.add(indexOfChild(cell.getCellLayout()));
            // Applies the size stored by setDisplayNameSize, which otherwise reaches only the
            // preview.
            cell.setDisplayNameSize(mDisplayNameSize);
            cell.setViewId(vid);
            cell.setParticipantId(pid);
            cell.bind(buildCellState(res, item), multiSplit);
            CellData data;
            // Items beyond the template's rect count get an empty rect, e.g. the fifth item when
            // remotes holds four entries.
            if (i < cells.length) {
                data = cells[i];
            } else {
                LOG.debug("handleLayoutChanged: exceed max layout data size.");
                data = LayoutConstants.EMPTY_CELL;
            }
            cell.setLayoutData(data);
            LOG.debug(String.format("handleLayoutChanged: viewId=%d pid=%d layout %s", vid, pid, cell.getLayoutData().getRect().toShortString()));
        }
        // Example: children 0..3 with mChildIndexes [2,1,3] give mDrawIndexes [0,2,1,3]; any child
        // not in the layout, such as an emptied video cell, comes first.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!mChildIndexes.contains(i)) {
                mDrawIndexes.add(i);
            }
        }
        mDrawIndexes.addAll(mChildIndexes);
        getPreviewCell().setLayoutData(layoutData.getPreview());
    }

    /**
     * Flips only while a layout list exists; the flag decides which cell getDrawingIndex draws
     * last.
     */
    public void toggleLayout() {
        if (!CollectionUtils.isEmpty(mLayoutList)) {
            mFlipped = !mFlipped;
            requestLayout(); // to call children drawing order.
        }
    }

    /**
     * Only cells in mVideoCells are released; mute and pending cells are not. Unsubscribing stops
     * the one-second interval, which otherwise keeps calling expireFaceInfos on the main thread.
     */
    public void destroy() {
        for (int i = 0, size = mVideoCells.size(); i < size; i++) {
            mVideoCells.valueAt(i).release();
        }
        if (mFaceSubscription != null && !mFaceSubscription.isUnsubscribed()) {
            mFaceSubscription.unsubscribe();
        }
    }

    /**
     * Returns the map itself, so changes a caller makes are seen by this view.
     */
    public SparseArray<AiUserInfo> getAIUserInfoMap() {
        return mAiUserInfos;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The custom order applies only when mDrawIndexes covers every child; while it is empty
        // but children exist, as before any non-empty updateLayout, the default order is used and
        // an error logged.
        if(mDrawIndexes.size() == childCount) {
            return getDrawingIndex(childCount, i);
        }else{
            LOG.error("getChildDrawingOrder: mDrawIndexes.size() != childCount");
            return super.getChildDrawingOrder(childCount, i);
        }
    }

    protected abstract BaseVideoCell getPreviewCell();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Zero width or height skips layout entirely, since every rect would collapse.
        int width = r - l;
        int height = b - t;
        if (width != 0 && height != 0) {
            int cnt = mVideoCells.size();
            for (int i = 0; i < cnt; i++) {
                layoutCell(width, height, mVideoCells.valueAt(i));
            }
            cnt = mMuteCells.size();
            for (int i = 0; i < cnt; i++) {
                layoutCell(width, height, mMuteCells.valueAt(i));
            }
            // Every tracked cell is laid out, emptied video cells included, which receive the
            // empty rect.
            for (VideoCell cell : mPendingCells.values()) {
                layoutCell(width, height, cell);
            }
            // The preview cell is itself the view laid out, not a container taken from it.
            BaseVideoCell videoCell = getPreviewCell();
            CellData cd = videoCell.getLayoutData();
            if (cd != null) {
                layoutView(videoCell, width, height, cd.getRect());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs, while their final bounds come from the
        // rects in onLayout; this view takes View's default size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAudioMuted(boolean audioMuted) {
        BaseVideoCell videoCell = getPreviewCell();
        if (videoCell != null) {
            videoCell.setAudioMuted(audioMuted);
        } else {
            LOG.error("setAudioMuted: mPreviewCell is null");
        }
    }

    /**
     * Remote cells already bound keep their old size until the next updateLayout that binds them.
     */
    public void setDisplayNameSize(int size) {
        this.mDisplayNameSize = size;
        BaseVideoCell videoCell = getPreviewCell();
        if (videoCell != null) {
            videoCell.setDisplayNameSize(size);
        }
    }

    /**
     * Overlays are shown or hidden right away from the stored entries, before the flag is
     * recorded.
     */
    public void setShowFaceRecognition(boolean showFaceRecognition) {
        LOG.debug("setShowFaceRecognition:" + showFaceRecognition);
        if (showFaceRecognition) {
            showFaceInfos();
        } else {
            hideFaceInfos();
        }
        this.mShowFaceRecognition = showFaceRecognition;
    }

    /**
     * Like setAudioMuted, this affects only the preview cell.
     */
    public void setVideoMuted(boolean videoMuted) {
        BaseVideoCell videoCell = getPreviewCell();
        if (videoCell != null) {
            videoCell.setVideoMuted(videoMuted);
        } else {
            LOG.error("setVideoMuted: mPreviewCell is null");
        }
    }
}
