/*
 * Shows assessment categories as grid cards in a RecyclerView; each card has a front face of
 * counts and a back face of stats, tinted from a fixed palette by position. onCreateViewHolder
 * inflates the card layout, and onBindViewHolder casts the item and passes it, with its position
 * and the shared click callback, to the holder's bindItem. Tapping the card reports the category
 * to the callback, while either flip button runs flipCard, which animates that card between face
 * and back. setItems swaps the whole list and redraws every row.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.AssessmentCategoryEntity;

import java.util.ArrayList;

public class AssessmentCategoryAdapter extends RecyclerView.Adapter {

    /**
     * Raw list; every element must be an AssessmentCategoryEntity, because onBindViewHolder casts
     * each one.
     */
    private ArrayList items;
    private Context context;


    /**
     * Eight card tints indexed by position modulo the array length, so the palette repeats every
     * eight rows.
     */
    int cardColors[] = {
            Color.parseColor("#547980"),
            Color.parseColor("#45ADA8"),
            Color.parseColor("#9DE0AD"),
            Color.parseColor("#DA825F"),
            Color.parseColor("#A8AB7B"),
            Color.parseColor("#8CBF99"),
            Color.parseColor("#2F7D82"),
            Color.parseColor("#45822F")
    };

    public interface OnCategoryClickListener {
        void onCategoryClick(AssessmentCategoryEntity category);
    }

/**
 * Set once in the constructor and handed to each holder on bind; it is only called when a card is
 * tapped.
 */
private final OnCategoryClickListener listener;

    public AssessmentCategoryAdapter(Context context, ArrayList items, OnCategoryClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list by reference rather than copying it; notifyDataSetChanged then makes
     * RecyclerView rebind all visible rows.
     */
    public void setItems(ArrayList newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids are the row positions, so an item's id changes when rows before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Throws ClassCastException if the list holds any other type.
        AssessmentCategoryEntity category = (AssessmentCategoryEntity) items.get(position);
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        categoryViewHolder.bindItem(category, position,listener);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.library_assessment_category_gridview_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    /**
     * Non-static inner class, so bindItem can read cardColors and call flipCard on the enclosing
     * adapter.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView subjectTitle;
        ImageButton flipIcon;
        ImageButton flipImage;
        TextView chapterCount;
        TextView assessmentCount;

        TextView completedCount;
        TextView goalsCount;

        View cardFace;
        View cardBack;

        TextView goalsCompletedText;
        TextView totalTimeText;
        TextView accuracyText;
        TextView avgTimePerQuestionText;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            subjectTitle = (TextView) itemView.findViewById(IdRes.assessment_subject_title);
            flipIcon = (ImageButton) itemView.findViewById(IdRes.assessment_flipview_icon);
            flipImage = (ImageButton) itemView.findViewById(IdRes.assessment_flip_imageview);
            chapterCount = (TextView) itemView.findViewById(IdRes.chapter_count);
            assessmentCount = (TextView) itemView.findViewById(IdRes.assessment_count);
            completedCount = (TextView) itemView.findViewById(IdRes.assessment_completed_count);
            goalsCount = (TextView) itemView.findViewById(IdRes.goals_count);

            cardFace = itemView.findViewById(IdRes.assessment_gridview_card_face);
            cardBack = itemView.findViewById(IdRes.assessment_gridview_card_back);
            goalsCompletedText = (TextView) itemView.findViewById(IdRes.asmt_goals_completed_textview);
            totalTimeText = (TextView) itemView.findViewById(IdRes.asmt_total_time_textview);
            accuracyText = (TextView) itemView.findViewById(IdRes.asmt_accuracy_textview);
            avgTimePerQuestionText = (TextView) itemView.findViewById(IdRes.asmt_avg_time_per_question_textview);

        }

        /**
         * Fills the front-face text with counts plus literal suffixes, tints both faces, and sets
         * all three click listeners again, replacing those left from the holder's previous row.
         */
        public void bindItem(AssessmentCategoryEntity item, final int position, final OnCategoryClickListener listener) {
            subjectTitle.setText(item.getSubjectName());
            goalsCount.setText(item.getGoalsCount() + " Goal(s)");
            chapterCount.setText(item.getChapterCount() + " Chapter(s)");
            // The value is shown as a percentage string, so 40 becomes "40 %".
            completedCount.setText(item.getCompletedCount() + " %");
            assessmentCount.setText(item.getAssessmentCount() + " Test(s)");


            // Position 10 gives 10 % 8 = 2, the third colour; face and back get the same colour,
            // so a flip shows no colour change.
            cardFace.setBackgroundColor(cardColors[position % cardColors.length]);
            cardBack.setBackgroundColor(cardColors[position % cardColors.length]);


            itemView.setOnClickListener(
                    new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            // Reports the item captured at this bind, so a recycled holder reports
                            // its current row.
                            listener.onCategoryClick(item);
                            //category item click
                        }
                    });

            flipIcon.setOnClickListener(
                    new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            flipCard(itemView);

                        }
                    });

            flipImage.setOnClickListener(
                    new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            flipCard(itemView);

                        }
                    });
        }
    }


    private void flipCard(View rootLayout) {


        View cardFaceView = rootLayout.findViewById(IdRes.assessment_gridview_card_face);
        View cardBackView = rootLayout.findViewById(IdRes.assessment_gridview_card_back);
        View cardView = rootLayout.findViewById(IdRes.assessment_gridview_card_root);

        animation.FlipAnimation flipAnimation = new animation.FlipAnimation(cardFaceView, cardBackView);

        // Flip back to the face when the face side is currently hidden
        if (cardFaceView.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }

        // Duration is in milliseconds and is set before the animation starts on the card root,
        // which contains both faces.
        flipAnimation.setDuration(500);
        cardView.startAnimation(flipAnimation);
    }


}
