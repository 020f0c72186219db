/*
 * Lays out a list of text boxes on the ViewGroup that contains this view; each box is a
 * TextStyleHolder with its own inflated layout. Every draw re-adds each holder's layout to that
 * parent, applying its typeface and an offset taken from holder.x and holder.y. A touch-down binds
 * each box's delete button to remove both its layout and its holder, and a touch-move drags the
 * first box whose area contains the touch. getTextList hands out the live list, and changes to it
 * show up on the next draw. The view needs a ViewGroup parent before it draws.
 */
package com.bratetra.mycam;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.TextStyleHolder;

import listener.ItemClickListener;

import java.util.ArrayList;

public class EditTextView extends View {
    /**
     * Drawn in list order; each box's label shows holder.number.
     */
    public ArrayList<TextStyleHolder> textList = new ArrayList<>();

    public EditText editText;
    
    public EmptyTextWatcher textWatcher = new EmptyTextWatcher();
    /**
     * Set when a delete button removes its holder, and cleared at each touch-down.
     */
    public boolean itemDeleted = false;

    public EditTextView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        
        // Each pass re-applies typeface and position to every holder's view and gives the focus
        // back to the box that had it. The editText field ends up pointing at the last one.
        for(TextStyleHolder holder : textList){
            final View layout = holder.view;
            editText = layout.findViewById(R.id.mEditTextView);
            editText.setVisibility(VISIBLE); //layout속성을 visiblity -> visible로 변경
            layout.findViewById(R.id.mDeleteBtn).setVisibility(VISIBLE);
            layout.findViewById(R.id.mMoveBtn).setVisibility(VISIBLE);

            editText.setTypeface(holder.typeface);
            editText.addTextChangedListener(textWatcher);

            editText.setFocusableInTouchMode(true);
            // Only a new box, or the one being typed in, takes the focus after the re-add below.
            final boolean focus = layout.getParent() == null || editText.hasFocus();

            // Every box wraps its content. Its position comes from the padding set next, not from
            // constraints.
            ConstraintLayout.LayoutParams params = new   ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);

            // Left and top padding act as the offset: a holder at (120, 300) shows its content 120
            // px right of and 300 px below the parent's top-left corner.
            layout.setPadding(holder.x, holder.y,0,0);
             layout.setLayoutParams(params);

            //자식 View에 속해 있을 경우 뺀다.
            if(this.getParent() !=null)
                ((ViewGroup)getParent()).removeView(layout);

            ((ViewGroup)getParent()).addView(layout);
            if(focus)
                editText.requestFocus();

            TextView tv = layout.findViewById(R.id.myid);
            tv.setText(holder.number + "");
        }
        super.onDraw(canvas);
    }

    /**
     * Always returns true, so this view keeps receiving the rest of each gesture after
     * ACTION_DOWN.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                itemDeleted = false;
                // Delete buttons are rebound on every touch-down. Each removes its own holder, as
                // indices shift when another button deletes first.
                for(int position=0; position<textList.size(); ++position){
                    final View itemView = textList.get(position).view;
                    final TextStyleHolder holder = textList.get(position);

                    ImageView delBtn = itemView.findViewById(R.id.mDeleteBtn);
                    delBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ViewGroup)getParent()).removeView(itemView);
                            
                            // With one holder left, index 0 is removed directly; otherwise the
                            // captured holder is removed as an object.
                            if(textList.size() == 1)
                                textList.remove(0);
                            else
                                textList.remove(holder);
                            
                            //삭제 후 터치 루프를 멈추기 위한 플래그
                            itemDeleted = true;
                        }
                    
                    });

                    if(itemDeleted)
                        break;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                for(int i=0; i<textList.size(); ++i){
                    EditText editText = textList.get(i).view.findViewById(R.id.mEditTextView);
                    // The box is measured first, so the width and height read next match its
                    // current text.
                    editText.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    float minX = textList.get(i).x;
                    float minY = textList.get(i).y;
                    int width = editText.getMeasuredWidth();
                    int height = editText.getMeasuredHeight();
                    
                    // The hit area runs from 30 px left of x to a quarter of the width right of x,
                    // and from y down to y plus the height. For x=100, y=200, width 400 and height
                    // 80, a touch at (150, 250) matches and moves the holder to (150, 210),
                    // centring the box vertically on the touch point.
                    if(x < minX + width/4 && x > minX - 30 && y < minY + height && y > minY) {
                        TextStyleHolder holder = textList.get(i);
                        holder.x = (int) x;
                        holder.y = (int) (y - height / 2);
                        // invalidate schedules onDraw, which applies the new padding. Returning
                        // here means only the first matching box moves.
                        invalidate();
                        return true;
                    }
                }
                break;
        }
        return true;
    }
    
    public void setClickListener(ItemClickListener itemClickListener) {

    }


    public ArrayList<TextStyleHolder> getTextList() {
        // Returns the list itself, not a copy.
        return textList;
    }

    public int getTextSize() {
        return textList.size();
    }
}
