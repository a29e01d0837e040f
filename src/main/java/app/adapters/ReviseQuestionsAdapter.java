/*
 * Fills a grid of numbered question cells for review. Each cell's background and text colour come
 * from the question's status, and a tap reports its position to the listener. Colours are given at
 * construction: notVisitedColor for unvisited questions and textColor for all others.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.ReviseQuestionsEntity;

import java.util.ArrayList;

public class ReviseQuestionsAdapter extends RecyclerView.Adapter {

	private ArrayList items;
	private OnQuestionClickListener listener;
	int notVisitedColor, textColor;

	public interface OnQuestionClickListener {
		void onQuestionClick(int position);
	}

	public ReviseQuestionsAdapter(ArrayList items, OnQuestionClickListener listener,
								  int notVisitedColor, int textColor) {
		this.items = items;
		this.listener = listener;
		this.notVisitedColor = notVisitedColor;
		this.textColor = textColor;
	}

	/**
	 * Replaces the list and rebinds every cell, so statuses changed in the new list are shown.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}


	private class QuestionNumberViewHolder extends RecyclerView.ViewHolder {

		TextView numberLabel;


		QuestionNumberViewHolder(View itemView) {
			super(itemView);

			numberLabel = itemView.findViewById(IdRes.question_number_label);
		}

		private void onItemClick(int position, View view) {
			listener.onQuestionClick(position);
		}

		/**
		 * The adapter position doubles as the question index, so item 0 shows "1" and item 9 shows
		 * "10".
		 */
		private void bind(final int questionNumber) {
			numberLabel.setText(String.valueOf(questionNumber + 1));
			ReviseQuestionsEntity entity = (ReviseQuestionsEntity) items.get(questionNumber);
			String status = entity.getQuestionStatus();
			// Switching on a String needs a non-null status. Any value outside the four named
			// cases, including an empty string, gets the unanswered background with textColor.
			switch(status) {
						case "answered":
							numberLabel.setBackgroundResource(DrawableRes.ic_answered);
							numberLabel.setTextColor(textColor);
							break;

						case "markReview":
							numberLabel.setBackgroundResource(DrawableRes.ic_marked_for_review);
							numberLabel.setTextColor(textColor);
							break;

						case "answeredMarkReview":
							numberLabel.setBackgroundResource(DrawableRes.ic_answer_marked);
							numberLabel.setTextColor(textColor);
							break;

						case "not_visited":
							numberLabel.setBackgroundResource(DrawableRes.ic_not_visited);
							numberLabel.setTextColor(notVisitedColor);
							break;

						default:
							numberLabel.setBackgroundResource(DrawableRes.ic_unanswered);
							numberLabel.setTextColor(textColor);
							break;

			}


			// The index is captured at bind time, so the listener receives the position the cell
			// was last bound to.
			numberLabel.setOnClickListener(view -> onItemClick(questionNumber, view));


		}
	}


	@Override
	public int getItemCount() {
		return items.size();
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((QuestionNumberViewHolder)holder).bind(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.assessment_left_grid_item, parent, false);
		return new QuestionNumberViewHolder(view);
	}
}
