/*
 * Shows and moves stickers from a shared list of StickerItem objects, each carrying its own view,
 * bitmap and x/y position. Each draw pass fills a sticker's image, shows its delete button,
 * offsets it with padding and re-adds it to this view's parent. A touch down wires every delete
 * button to remove its sticker from the parent and the list. A move drags the first sticker whose
 * bitmap bounds contain the finger, then invalidates so the next draw places it.
 */
package com.bratetra.mycam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import listener.ViewClickListener;

import app.ui.StickerItem;

import java.util.ArrayList;

public class PaintingView extends View {

    /**
     * Cleared on each touch down and set when a delete button click removes a sticker.
     */
    public boolean deleted = false;

    /**
     * After each touch-down loop this holds the last sticker index. The delete handler falls back
     * to it when the clicked view is not found in the list.
     */
    public int selectedIndex = 0;

    /**
     * getStickerList returns this same list, so a caller that adds to it changes what the next
     * draw shows.
     */
    public ArrayList<StickerItem> stickers = new ArrayList<>();

    public Paint paint;

    public PaintingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);       // 페인트 색 정하기
        paint.setStrokeWidth(5f);        // 펜의 굵기 설정
    }

    public ArrayList<StickerItem> getStickerList() {
        return stickers;
    }

    public int getStickerSize() {
        return stickers.size();
    }


    /**
     * Position is applied as left/top padding with wrap-content params: a sticker at x=40, y=120
     * is drawn 40 px right and 120 px down inside its own box. The view is removed from the parent
     * before addView, because adding a view that already has a parent throws
     * IllegalStateException.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        for (StickerItem item : stickers) {
            View stickerView = item.view;

            ImageView mImageView = stickerView.findViewById(R.id.mImageView);
            if (mImageView != null) {
                mImageView.setImageBitmap(item.bitmap);
            }

            ImageView mDeleteBtn = stickerView.findViewById(R.id.mDeleteBtn);
            if (mDeleteBtn != null) {
                mDeleteBtn.setVisibility(VISIBLE);
            }

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            stickerView.setPadding(item.x, item.y, 0, 0);
            stickerView.setLayoutParams(params);

            if (this.getParent() != null) {
                ((ViewGroup)this.getParent()).removeView(stickerView);
            }
            ((ViewGroup)this.getParent()).addView(stickerView);
        }
        super.onDraw(canvas);
    }

    /**
     * Returns true for every event so the view keeps the gesture; a view that does not consume
     * ACTION_DOWN gets no further MOVE events.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // 사용자의 터치 좌표 저장
        float curX = event.getX();
        float curY = event.getY();

        // 사용자의 터치 이벤트가(손가락) 눌린 상태면
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            deleted = false;
            // 추가된 스티커의 개수만큼 반복
            for (int i = 0; i < stickers.size(); i++) {
                selectedIndex = i;
                View stickerView = stickers.get(i).view;


                ImageView mDeleteBtn = stickerView.findViewById(R.id.mDeleteBtn);
                if (mDeleteBtn != null) {
                    // Each touch down replaces the click listener, so only the newest one is
                    // active. The clicked sticker is found by view identity, and with one sticker
                    // left, index 0 is removed.
                    mDeleteBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewGroup)getParent()).removeView(stickerView);
                            int index = selectedIndex;
                            // 삭제 버튼이 눌린 스티커의 위치를 찾는다
                            for (int j = 0; j < stickers.size(); j++) {
                                if (stickers.get(j).view == stickerView) {
                                    index = j;
                                    break;
                                }
                            }
                            if (stickers.size() == 1) {
                                index = 0;
                                stickers.remove(index);
                            } else {
                                stickers.remove(index);
                            }
                            deleted = true;
                        }
                    });
                }
                if (deleted) return true;
            }
        }
        // 터치된 곳 및 위에 스티커가 있을 경우만 처리
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 추가된 스티커의 개수만큼 반복
            for (int i = 0; i < stickers.size(); i++) {
                // The hit test spans the bitmap size from the stored top-left corner with strict
                // bounds, so a touch exactly on an edge misses. List order decides which of two
                // overlapping stickers moves.
                float stickerX = stickers.get(i).x;
                float stickerY = stickers.get(i).y;

                // 스티커의 전체 넓이와 높이
                int width = stickers.get(i).bitmap.getWidth();
                int height = stickers.get(i).bitmap.getHeight();

                // 스티커가 터치된 곳에 있다면
                if (curX < (stickerX + width) && curX > stickerX &&
                        curY < (stickerY + height) && curY > stickerY) {

                    // 스티커의 새로운 위치 계산
                    float newStickX = curX - (width / 2);
                    float newStickY = curY - (height / 2);

                    // 스티커의 위치를 변경
                    StickerItem item = stickers.get(i);
                    // The new top-left centers the bitmap under the finger: a 100x60 bitmap
                    // touched at (250, 130) moves to (200, 100). width / 2 is integer division, so
                    // a width of 101 still subtracts 50.
                    item.x = Math.round(newStickX);
                    item.y = Math.round(newStickY);

                    // invalidate schedules onDraw, which applies the new x/y as padding.
                    invalidate();
                    return true;
                }
            }
        }

        return true;
    }

    public void setClickListener(ViewClickListener listener) {
    }
}
