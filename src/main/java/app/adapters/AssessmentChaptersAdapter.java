/*
 * Feeds a ListView with one row per assessment chapter, showing the chapter name, its goal titles
 * joined by commas, and its one-based position. The caller supplies the list through the
 * constructor or through updateChapters. updateChapters swaps the reference and asks the list to
 * redraw. getView reads that same list on every call, so rows always reflect its current contents.
 * Rows are recycled through a view holder stored in each row's tag.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galridex.reader.entities.AssessmentChaptersEntity;
import com.galridex.reader.entities.AssessmentGoalsEntity;

import java.util.ArrayList;
import java.util.Iterator;

public class AssessmentChaptersAdapter extends BaseAdapter {
    /**
     * Held by reference, so the count and rows follow whatever the caller later puts in this list
     * once a redraw is requested.
     */
    private ArrayList<AssessmentChaptersEntity> chapters;
    private LayoutInflater inflater;
    private Context context;

    public AssessmentChaptersAdapter(Context context, ArrayList<AssessmentChaptersEntity> chapters) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.chapters = chapters;

    }

    @Override
    public int getCount() {
        return this.chapters.size();
    }

    @Override
    public AssessmentChaptersEntity getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids change when chapters are reordered or removed.
        return position;
    }

    public void updateChapters(ArrayList<AssessmentChaptersEntity> chapters) {
        this.chapters = chapters;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder;
        // A null convertView means no recycled row is available. The layout is inflated once and
        // its three text views are cached in a holder tag, so later calls skip the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ChapterViewHolder();
            convertView = inflater.inflate(LayoutRes.assessment_chapters_listview_item, null);
            holder.chapterTitle = (TextView) convertView.findViewById(IdRes.assessment_chapter_title);
            holder.goalTitles = (TextView) convertView.findViewById(IdRes.assessment_goals_titles);
            holder.chapterNumber = (TextView) convertView.findViewById(IdRes.chapter_count);
            convertView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }

        holder.chapterTitle.setText(chapters.get(position).getChapterName());
        // Each goal title is followed by a comma. For goals "A" and "B" the loop builds "A,B,",
        // which the trim below turns into "A,B". An empty goal list leaves the string empty.
        Iterator<AssessmentGoalsEntity> tempIterator = chapters.get(position).getGoalList().iterator();
        String goalTitles = "";
        while (tempIterator.hasNext()) {
            goalTitles += tempIterator.next().getGoalTitle() + ",";
        }

        // drop the trailing comma
        String goals = goalTitles.isEmpty() ? "" : goalTitles.substring(0, goalTitles.length() - 1);
        holder.goalTitles.setText(goals);
        // Positions are zero-based, so the first row shows "1".
        holder.chapterNumber.setText("" + (position + 1));
        return convertView;

    }

    /**
     * Caches a row's text views so a recycled row can be rebound without searching its view tree.
     */
    static class ChapterViewHolder {
        TextView chapterTitle;
        TextView goalTitles;
        TextView chapterNumber;

    }

}
