/*
 * Paints the overlay drawn on top of one video cell: a centered info panel with avatar and two
 * text lines, a muted-microphone icon with a name, a border, a bottom caption label, and boxes and
 * name tags for detected faces. setOverlayData stores the text, avatar and visibility flags,
 * updateLayout turns the cell size and that text into cached positions and bounds, and draw only
 * reads those cached fields. updateFaces converts face boxes to pixels and precomputes each tag's
 * background and baselines, which drawFaces later paints. updateLayout should follow any text
 * change, and updateFaces needs a prior updateLayout, because both depend on the stored view size
 * and measured strings.
 */
package com.valvirex.module.call.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.data.FacePosition;
import com.valvirex.module.call.VideoCallDefaults;
import com.valvirex.module.call.video.model.CellViewState;
import com.valvirex.resource.ResourceIds.ColorIds;
import com.valvirex.resource.ResourceIds.DrawableIds;
import com.jalrovik.check.CollectionUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.List;

/**
 * Geometry is cached in fields so draw only reads it; the Point, Rect and RectF fields are created
 * once and updated in place on every layout.
 */
public class VideoCellOverlay {


  private static final Logger2 LOG = LoggerManager.getLogger("VideoCellOverlay");
  private final Resources resources;

  /**
   * 当浮在视频上面的信息面板是否显示。
   */
  private volatile boolean showPanel;

  /**
   * 标识当前附着的视频流组件是否处于选中状态。
   */
  private boolean showSelected;

  /**
   * 标识当前视频流组件的麦克风是否处于禁音状态，如果是则显示禁音的麦克风图标。
   */
  private volatile boolean showMuteIcon;

  /**
   * 标识覆盖绘制的边框的颜色。
   */
  private ColorStateList borderColors;

  /**
   * 绘制边框的画笔。
   */
  private Paint borderPaint;

  /**
   * Top-left corner of the mic icon, placed so the icon and the name text after it end at the
   * right padding edge.
   */
  private Point mutePosition;
  /**
   * Measured size of the name text; it is empty when there is no name, and draw then skips the
   * name.
   */
  private Rect nameBounds;

  /**
   * Baseline of the title string, which is drawn with subtitlePaint; titlePoint holds the baseline
   * of the subtitle, which is drawn with titlePaint.
   */
  private Point titlePosition;
  private Paint titlePaint;
  private Paint namePaint;
  private Drawable avatarDrawable;
  private Point avatarPoint;
  private Paint subtitlePaint;
  private Rect titleBounds;
  private Rect subtitleBounds;
  private Point titlePoint;

  /**
   * Reused buffer that receives the canvas clip rectangle in draw, so no Rect is allocated per
   * frame.
   */
  private Rect clipBounds;

  /**
   * innerGap and bottomPadding are chosen by updateLayout from the view height; topPadding stays
   * fixed at 20.
   */
  private int innerGap;
  private int bottomPadding;
  private int topPadding;

  /** 视频流额外显示的信息内容的边衬。 */
  private Rect padding;

  /** 视频信息获取的提示字符串。 */
  private String title;
  private String name;

  /** 视频流显示的字符串内容。 */
  private String subtitle;

  /** 代表视频流的文本内容的画笔。 */
  private final Paint labelPaint;

  /** 表示视频流的文本内容需要显示的位置。 */
  private final Point labelPoint;
  private final RectF labelRect;

  private final Paint labelBackgroundPaint;
  private final int labelPadding;

  /** 视频流文本内容的每个字符的宽度数组。 */
  private float[] charWidths;

  /** 表示视频流组件当前的显示模式。 */
  private int displayMode;

  private final Drawable background;

  private int viewWidth;
  private int viewHeight;

  /**
   * The avatar is drawn only when showFaceIcon and isLargeSize are both true; isLargeSize is set
   * by updateLayout when the height exceeds 370.
   */
  boolean showFaceIcon;
  boolean isLargeSize;
  private Drawable micMuteDrawable;

  private Paint faceNamePaint;
  private Paint faceTitlePaint;
  private AiFacesInfo aiFacesInfo;

  /**
   * Shared zero-length array used when there is no subtitle, so sumWidths returns 0 and the label
   * background collapses to its padding.
   */
  public static final float[] EMPTY_WIDTHS = new float[0];

  /**
   * All sizes here are fixed pixel values; the 60x60 mic icon bounds are read back by updateLayout
   * and draw, and the stroke width passed in can later be replaced by setBorder.
   */
  public VideoCellOverlay(Context context, float borderStrokeWidth) {
    resources = context.getResources();

    micMuteDrawable = this.resources.getDrawable(DrawableIds.ic_mic_mute);
    if(micMuteDrawable != null) {
      micMuteDrawable.setBounds(0,0,60,60);
    }

    namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    namePaint.setTextSize(32);
    namePaint.setColor(Color.WHITE);

    mutePosition = new Point();
    nameBounds = new Rect();

    //title paint
    titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    titlePaint.setTextSize(30);
    titlePaint.setColor(Color.WHITE);

    subtitleBounds = new Rect();
    titlePoint = new Point();

    topPadding = 20;
    subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    subtitlePaint.setTextSize(24);
    subtitlePaint.setColor(Color.WHITE);

    titleBounds = new Rect();
    titlePosition = new Point();
    avatarPoint = new Point();

    labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    labelPaint.setTextSize(22);

    labelPaint.setColor(Color.WHITE);

    labelPoint = new Point();
    labelRect = new RectF();

    labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    labelBackgroundPaint.setColor(context.getResources().getColor(ColorIds.black_70));

    labelPadding = 8;

    // 初始化时没有文本内容
    charWidths = EMPTY_WIDTHS;


    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    borderColors = this.resources.getColorStateList(ColorIds.video_cell_border);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(borderStrokeWidth);


    faceNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    faceNamePaint.setColor(this.resources.getColor(ColorIds.white_90));
    faceNamePaint.setTextAlign(Paint.Align.CENTER);
    faceTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    faceTitlePaint.setColor(this.resources.getColor(ColorIds.white_90));
    faceTitlePaint.setTextAlign(Paint.Align.CENTER);

    clipBounds = new Rect();

    // Inset of 12 pixels on all sides, used for centering, the mute icon, the bottom label and its
    // background.
    padding = new Rect(12,12,12,12);

    background = this.resources.getDrawable(DrawableIds.shape_bg_call);
  }

  /**
   * Sums in float and truncates once at the end, e.g. 10.4 + 10.4 = 20.8 gives 20.
   */
  private static int sumWidths(float[] widths) {
    float result = 0;
    for (int i = 0; i < widths.length; i++) {
      result += widths[i];
    }
    return (int) result;
  }

  /**
   * Returns the left edge that centers content of the given width inside the padded area, e.g. w
   * 400 and width 100 give (400 - 12 - 12 - 100) / 2 + 12 = 150.
   */
  private int centerX(int w, int width) {
    w = (w - padding.left - padding.right - width) / 2;
    return w + padding.left;
  }

  /**
   * Same centering as centerX on the vertical axis, using the top and bottom padding.
   */
  private int centerY(int h, int height) {
    h = (h - padding.top - padding.bottom - height) / 2;
    return h + padding.top;
  }

  /**
   * @param level 0 1 2
   */
  public void setBottomTextSize(int level) {
    if (labelPaint != null) {
      switch (level) {
        case 0:
          labelPaint.setTextSize(30);
          break;
        case 1:
          labelPaint.setTextSize(42);
          break;
        case 2:
          labelPaint.setTextSize(54);
          break;
      }
    }
  }

  /**
   * Height picks one of three bands: above 370 is large, below 350 is small, and 350 to 370
   * inclusive uses the large text sizes with a small bottom padding; the text is measured after
   * the sizes are set so the bounds match the paints draw uses.
   */
  @SuppressLint("DrawAllocation")
  public void updateLayout(int width, int height) {
    this.viewWidth = width;
    this.viewHeight = height;
    background.setBounds(0, 0, width, height);
    if (height > 370) {
      isLargeSize = true;
      innerGap = 16;
      bottomPadding = 170;
      titlePaint.setTextSize(36);
      subtitlePaint.setTextSize(30);
    } else if (height < 350) {
      isLargeSize = false;
      innerGap = 12;
      bottomPadding = 22;
      titlePaint.setTextSize(24);
      subtitlePaint.setTextSize(20);
    } else {
      isLargeSize = false;
      innerGap = 16;
      bottomPadding = 12;
      titlePaint.setTextSize(36);
      subtitlePaint.setTextSize(30);
    }

    if(!TextUtils.isEmpty(name)) {
      namePaint.getTextBounds(name,0,name.length(),nameBounds);
    } else {
      nameBounds.setEmpty();
    }
    Rect muteBound = micMuteDrawable.getBounds();
    // For example a width of 640, a 60-pixel icon and a 100-pixel name give x = 640 - 12 - 60 -
    // 100 = 468 and y = 12.
    mutePosition.set(width - padding.right - muteBound.width() - nameBounds.width(), padding.top);

    if (!TextUtils.isEmpty(title)) {
      // The title is measured with subtitlePaint because draw paints it with that paint.
      subtitlePaint.getTextBounds(title, 0, title.length(), titleBounds);
      if (!titleBounds.isEmpty()) {
        titlePosition.x = centerX(width ,titleBounds.width());
      }
    } else {
      titleBounds.setEmpty();
    }

    if (!TextUtils.isEmpty(subtitle)) {
      // A subtitle at least as wide as the view is cut to what fits and its last three characters
      // become "..."; the field itself is overwritten, and charWidths is re-measured only when the
      // new length differs from the array length.
      if(labelPaint.measureText(subtitle) >= viewWidth){
        int len = labelPaint.breakText(subtitle,0,subtitle.length(),true, viewWidth,null);
        if(len > 3){
          subtitle = subtitle.substring(0, len - 3) + "...";
          int count = subtitle.length();
          if (count != charWidths.length) {
            charWidths = new float[count];
            labelPaint.getTextWidths(subtitle, charWidths);
          }
        }
      }
      // The subtitle is measured with titlePaint to match how draw paints it inside the panel.
      titlePaint.getTextBounds(subtitle, 0, subtitle.length(), subtitleBounds);
      if (!subtitleBounds.isEmpty()) {
        titlePoint.x = centerX(width ,subtitleBounds.width());
      }

    } else {
      subtitleBounds.setEmpty();
    }

    // The avatar height counts toward the stacked content only in large mode, matching the
    // condition under which draw paints it.
    int avatarHeight = 0;
    final Rect avatarRect;
    if(avatarDrawable == null) {
      avatarRect = VideoCallDefaults.DEFAULT_AVATAR_BOUNDS;
    } else {
      avatarRect = avatarDrawable.getBounds();
    }
    if(isLargeSize){
      avatarHeight = avatarRect.height();
    }
    int subtitleHeight = subtitleBounds.height();
    int titleHeight = titleBounds.height();

    // The stack of avatar, top gap, subtitle, inner gap, title and bottom padding is centered
    // vertically; e.g. a height of 300 in the small band with subtitle 18 and title 16 gives
    // 0+20+18+12+16+22 = 88, so y = (300 - 24 - 88) / 2 + 12 = 106.
    int contentHeight = avatarHeight + topPadding  + subtitleHeight +
        innerGap + titleHeight + bottomPadding;

    int y = centerY(height, contentHeight);
    avatarPoint.set(centerX(width,avatarRect.width()), y);
    // drawText uses y as the baseline, so adding each text's height places the baseline at the
    // bottom of its slot; continuing the example, the subtitle baseline is 144 and the title
    // baseline is 144 + 12 + 16 = 172.
    titlePoint.y = y + avatarHeight + topPadding + subtitleBounds.height();
    titlePosition.y = titlePoint.y + innerGap + titleHeight;

    labelPoint.x = padding.left + labelPadding;
    // The baseline sits two paddings plus 5 above the bottom, e.g. a height of 300 gives 271.
    labelPoint.y = height - padding.bottom - padding.bottom - 5;

    // The label background spans from the left padding to the text width plus 8 on each side; with
    // a height of 300 and text size 22 its top is 300 - 12 - 22 - 24 = 242 and its bottom is 288.
    labelRect.set(padding.left,height - padding.bottom - labelPaint.getTextSize()- padding.bottom * 2,padding.left + sumWidths(charWidths) + labelPadding * 2,height - padding.bottom);
  }

  /**
   * Faces are painted first, so the panel background covers them when it is shown; the mute icon
   * and the border come after, and the bottom label is painted only when no panel is visible.
   */
  public void draw(Canvas canvas) {
    drawFaces(canvas);
    if (showPanel || showSelected) {

      background.draw(canvas);

      if (avatarDrawable != null && showFaceIcon && isLargeSize) {
        int count = canvas.save();
        canvas.translate(avatarPoint.x,avatarPoint.y);
        avatarDrawable.draw(canvas);
        canvas.restoreToCount(count);
      }
      canvas.drawText(title, titlePosition.x, titlePosition.y, subtitlePaint);
      if (!TextUtils.isEmpty(subtitle) && displayMode != 3) {
        canvas.drawText(subtitle, titlePoint.x, titlePoint.y, titlePaint);
      }
    }
     if (showMuteIcon) {
      int count = canvas.save();
      canvas.translate(mutePosition.x,mutePosition.y);
      micMuteDrawable.draw(canvas);
      canvas.restoreToCount(count);
      if(!nameBounds.isEmpty()) {
        Rect bound = micMuteDrawable.getBounds();
        int dy = Math.abs(bound.height() - nameBounds.height()) / 2;
        canvas.drawText(name, mutePosition.x + bound.width(), mutePosition.y + nameBounds.height() + dy,namePaint);
      }
    }

    Rect bounds = clipBounds;
    // getClipBounds returns false for an empty clip, and a stroke width of 0 from setBorder turns
    // the border off.
    if (canvas.getClipBounds(bounds)) {
      if (borderPaint.getStrokeWidth() > 0) {
        canvas.drawRect(bounds, borderPaint);
      }
    }

    if (!showPanel && !showSelected &&
        !TextUtils.isEmpty(subtitle) && displayMode != 3) {
      canvas.drawRoundRect(labelRect,labelPadding,labelPadding, labelBackgroundPaint);
      canvas.drawText(subtitle, labelPoint.x, labelPoint.y, labelPaint);
    }

  }

  /**
   * Face edges arrive in ten-thousandths of the view size, e.g. a view width of 1280 and left 2500
   * give 320 pixels; without a layout size or with null input, the info is only stored and no
   * pixel rectangles are computed.
   */
  public void updateFaces(AiFacesInfo aiFacesInfo) {
    LOG.debug("AiUserInfo:" + aiFacesInfo);
    if(aiFacesInfo == null ||viewWidth == 0 || viewHeight == 0) {
      this.aiFacesInfo = aiFacesInfo;
      return;
    }
    List<FacePosition> facePositions = aiFacesInfo.facePositions;
    for(FacePosition facePosition : facePositions) {
      // 人脸坐标以万分比给出，换算为视图像素
      int left = viewWidth * facePosition.left / 10000;
      int top = viewHeight * facePosition.top / 10000;
      int right = viewWidth * facePosition.right / 10000;
      int bottom =  viewHeight * facePosition.bottom / 10000;
      // The absolute value keeps the size positive even if the edges arrive swapped, although the
      // rectangle still starts at left and top.
      int width = Math.abs(right - left);
      int height =Math.abs(bottom - top);

      LOG.debug(String.format("name:%s,title:%s,left:%d,top:%d,right:%d,bottom:%d",facePosition.userName,
          facePosition.userTitle,left, top,right,bottom));
      Drawable faceDrawable = resources.getDrawable(DrawableIds.ic_scan_face);
      facePosition.faceDstRect = new Rect(left,top, left + width,top + height);
      faceDrawable.setBounds(facePosition.faceDstRect);
      facePosition.faceDrawable = faceDrawable;
      if (!TextUtils.isEmpty(facePosition.userName)) {
        Drawable bgNameDrawable = null;
        // Widths of 300 or more use the big tag, 151 to 299 the medium one and up to 150 the small
        // one; in sign-in mode an unsigned guest gets the sign variant of the same size.
        if (width >= 300) {
          if (aiFacesInfo.isFaceIdSignInType && !facePosition.isSignedGuest) {
            bgNameDrawable = resources.getDrawable(DrawableIds.bg_sign_name_big);
          } else {
            bgNameDrawable = resources.getDrawable(DrawableIds.bg_name_big);
          }
          facePosition.nameTextSize = 38;
          facePosition.titleTextSize = 25;
          facePosition.nameBgMargin = 20;
          facePosition.nameMargin = 20;
        } else if (width < 300 && width > 150) {
          if (aiFacesInfo.isFaceIdSignInType && !facePosition.isSignedGuest) {
            bgNameDrawable = resources.getDrawable(DrawableIds.bg_sign_name_mid);
          } else {
            bgNameDrawable = resources.getDrawable(DrawableIds.bg_name_mid);
          }
          facePosition.nameTextSize = 30;
          facePosition.titleTextSize = 20;
          facePosition.nameBgMargin = 20;
          facePosition.nameMargin = 15;
        } else if (width <= 150) {
          if (aiFacesInfo.isFaceIdSignInType && !facePosition.isSignedGuest) {
            bgNameDrawable = resources.getDrawable(DrawableIds.bg_sign_name_small);
          } else {
            bgNameDrawable = resources.getDrawable(DrawableIds.bg_name_small);
          }
          facePosition.nameTextSize = 20;
          facePosition.titleTextSize = 15;
          facePosition.nameBgMargin = 10;
          facePosition.nameMargin = 10;
        }

        int naw = bgNameDrawable != null ? bgNameDrawable.getIntrinsicWidth() : 0;
        int nah = bgNameDrawable != null ? bgNameDrawable.getIntrinsicHeight() : 0;
        // The tag is centered over the face box and sits nameBgMargin above it, e.g. left 320,
        // face width 200 and tag width 240 give leftName = 300.
        int leftName = left + (width - naw) / 2;
        int topName = top - facePosition.nameBgMargin - nah;
        facePosition.nameBgDstRect = new Rect(leftName,topName, leftName + naw,topName + nah);
        if (bgNameDrawable != null) {
          bgNameDrawable.setBounds(facePosition.nameBgDstRect);
        }
        facePosition.nameBgDrawable = bgNameDrawable;

        // With only a name, the baseline is placed so the text's top-to-bottom extent is centered
        // on the tag; continue skips the truncation below, so a lone name is never shortened.
        if (!TextUtils.isEmpty(facePosition.userName) && TextUtils.isEmpty(facePosition.userTitle)
            && !(aiFacesInfo.isFaceIdSignInType && !TextUtils.isEmpty(facePosition.company))) {
          faceNamePaint.setTextSize(facePosition.nameTextSize);
          Paint.FontMetrics fmName = faceNamePaint.getFontMetrics();
          float topNameP = fmName.top;
          float bottomNameP = fmName.bottom;
          facePosition.nameBaseY = (int) (facePosition.nameBgDstRect.centerY() - topNameP / 2 - bottomNameP / 2);//基线中间点的y轴计算公式
          continue;
        }else if(!TextUtils.isEmpty(facePosition.userName) && (!TextUtils.isEmpty(facePosition.userTitle)
            || !TextUtils.isEmpty(facePosition.company))){
          faceNamePaint.setTextSize(facePosition.nameTextSize);
          faceTitlePaint.setTextSize(facePosition.titleTextSize);
          Paint.FontMetrics fmName = faceNamePaint.getFontMetrics();
          float bottomNameP = fmName.bottom;
          Paint.FontMetrics fmTitle = faceTitlePaint.getFontMetrics();
          float topTitleP = fmTitle.top;
          // For two lines, the name ends its descent at the tag's center line and the second
          // line's top starts nameMargin below that center.
          facePosition.nameBaseY = (int) (facePosition.nameBgDstRect.centerY() + (-bottomNameP));//基线中间点的y轴计算公式
          facePosition.titleBaseY = (int) (facePosition.nameBgDstRect.centerY()- topTitleP + facePosition.nameMargin);//基线中间点的y轴计算公式
          int maxNameTitleWidth = facePosition.nameBgDstRect.width();
          float lengthName = faceNamePaint.measureText(facePosition.userName);
          // Text wider than the tag is cut to the measured fitting length, with its last three
          // characters replaced by "...".
          if(lengthName > maxNameTitleWidth){
            int len = faceTitlePaint.breakText(facePosition.userName,0,facePosition.userName.length(), true,maxNameTitleWidth,null);
            facePosition.userName = facePosition.userName.substring(0,len - 3) + "...";
          }
          // In sign-in mode the company takes the second line instead of the title, matching what
          // drawFaces paints.
          if(aiFacesInfo.isFaceIdSignInType && !TextUtils.isEmpty(facePosition.company)){
            float lengthTitle = faceTitlePaint.measureText(facePosition.company);
            if(lengthTitle > maxNameTitleWidth){
              int len = faceTitlePaint.breakText(facePosition.company,0,facePosition.company.length(), true,maxNameTitleWidth,null);
              facePosition.company = facePosition.company.substring(0,len - 3) + "...";
            }
          } else if(!TextUtils.isEmpty(facePosition.userTitle)){
            float lengthTitle = faceTitlePaint.measureText(facePosition.userTitle);
            if(lengthTitle > maxNameTitleWidth){
              int len = faceTitlePaint.breakText(facePosition.userTitle,0,facePosition.userTitle.length(), true,maxNameTitleWidth,null);
              facePosition.userTitle = facePosition.userTitle.substring(0,len - 3) + "...";
            }
          }
        }
      }
    }

    // Stored only after every position is prepared, so drawFaces sees complete rectangles and
    // baselines.
    this.aiFacesInfo = aiFacesInfo;
  }

  /**
   * Positions are not recomputed here, so updateLayout must run afterwards for the new text to be
   * measured and placed; the avatar is always given a fixed 190-pixel square.
   */
  public void setOverlayData(CellViewState state) {
    subtitle = state.subtitle;
    if(!TextUtils.isEmpty(subtitle)) {
      int count = subtitle.length();
      if(count != charWidths.length) {
        charWidths = new float[count];
      }
      labelPaint.getTextWidths(subtitle,charWidths);
    } else {
      charWidths = EMPTY_WIDTHS;
    }

    avatarDrawable = state.avatar;
    if (avatarDrawable != null) {
      avatarDrawable.setBounds(0,0,190,190);
    }

    showFaceIcon = state.showFaceIcon;
    showPanel = state.showPanel;
    showMuteIcon = state.showMuteIcon;
    title = state.title;
    showSelected = state.showSelected;

  }

  /**
   * The mode also sets the bottom label text size through setBottomTextSize.
   */
  public void setDisplayMode(int displayMode) {
    this.displayMode = displayMode;
    setBottomTextSize(displayMode);
  }

  /**
   * A border width of 0 turns off border drawing in draw.
   */
  public void setBorder(int border, int color) {
    borderPaint.setStrokeWidth(border);
    borderPaint.setColor(color);
  }

  /**
   * Everything is read from the rectangles and baselines prepared by updateFaces; the text size is
   * set again for each face because the two paints are shared, and the text is centered on the tag
   * because the paints use center alignment.
   */
  public void drawFaces(Canvas canvas) {
    if (aiFacesInfo == null) {
      return;
    }
    List<FacePosition> facePositions = aiFacesInfo.facePositions;
    if (CollectionUtils.isEmpty(facePositions)) {
      return;
    }
    for (FacePosition facePosition : facePositions) {
      if (facePosition.faceDrawable != null) {
        facePosition.faceDrawable.draw(canvas);
      }

      if (!TextUtils.isEmpty(facePosition.userName) && facePosition.nameBgDrawable != null) {
        facePosition.nameBgDrawable.draw(canvas);
        faceNamePaint.setTextSize(facePosition.nameTextSize);
        canvas.drawText(facePosition.userName, facePosition.nameBgDstRect.centerX(), facePosition.nameBaseY, faceNamePaint);

        faceTitlePaint.setTextSize(facePosition.titleTextSize);
        String textTitle = facePosition.userTitle;
        if (aiFacesInfo.isFaceIdSignInType) {
          //face signIn type need draw company
          textTitle = facePosition.company;
        }
        if (!TextUtils.isEmpty(textTitle)) {
          canvas.drawText(textTitle, facePosition.nameBgDstRect.centerX(), facePosition.titleBaseY, faceTitlePaint);
        }
      }
    }
  }

}
