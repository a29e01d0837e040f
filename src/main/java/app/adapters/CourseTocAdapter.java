/*
 * Drives an expandable course table of contents in a RecyclerView, where each CourseTocParent
 * group row can hold CourseTocItem child rows. The library calls the create and bind callbacks,
 * which cast the generic holders and pass them through bindGroup and bindChild into each holder's
 * own bind method. The constructor flags isHighlighted, isNavigable, isSample and sampleSections
 * control the styling of every row and where its clicks go. A click either calls back into the
 * host activity when the context is CourseLandingPageActivity or CourseModulesDetailActivity, or
 * goes to startItemActivity, which picks a screen and its extras by item type. Expansion changes
 * only through the arrow or the title container, because whole-row toggling is switched off.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.ColorRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.model.Parent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseAssignmentActivity;
import com.galridex.reader.activity.CourseFileDownloaderActivity;
import com.galridex.reader.activity.CourseLandingPageActivity;
import com.galridex.reader.activity.CourseModulesDetailActivity;
import com.galridex.reader.activity.PreviewIntermediateActivity;
import com.galridex.reader.activity.ScormActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseItemStore;
import com.galridex.reader.utility.CourseStorage;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.List;

public class CourseTocAdapter extends ExpandableRecyclerAdapter {
    private final LayoutInflater inflater;
    /**
     * When true, rows use a flat tinted style with no icons, dividers or top margin, and parent
     * title clicks never navigate.
     */
    private final boolean isHighlighted;
    /**
     * When true, child titles and leaf-group titles open items through the host activity instead
     * of through startItemActivity.
     */
    private final boolean isNavigable;
    private final boolean isSample;
    private final Context context;
    private final ApplicationLevel appLevel;
    /**
     * Holds "" rather than null, so the contains checks in both bind methods can run safely; an
     * item id matches if it appears anywhere in this string as a substring.
     */
    private String sampleSections = "";
    private final String courseId;
    /**
     * The same list handed to the superclass; the whole list is published to CourseItemStore when
     * a pdf, video, audio, assessment or livetest item is opened.
     */
    private final List<CourseTocParent> items;
    /**
     * Read once in the constructor and used only to hide the divider on the last group, so later
     * changes to the list size are not picked up here.
     */
    private final int itemCount;

    /**
     * pitems must be non-null because size() is called on it, and isNavigable is unboxed on
     * assignment, so a null Boolean throws here.
     */
    public CourseTocAdapter(Context context, String courseId, List<CourseTocParent> pitems, boolean isHighLighted, boolean isSample, String sampleSections, Boolean isNavigable) {
        super(pitems);
        this.itemCount = pitems.size();
        this.inflater = LayoutInflater.from(context);
        this.isHighlighted = isHighLighted;
        this.isNavigable = isNavigable;
        this.isSample = isSample;
        if (sampleSections != null) {
            this.sampleSections = sampleSections;
        }
        this.context = context;
        this.appLevel = ApplicationLevel.getInstance();
        this.courseId = courseId;
        this.items = pitems;
    }

    /**
     * Spins the arrow from 180 to 360 degrees around its centre over 300 ms, and fillAfter keeps
     * the end pose; callers run it while the group is expanded, just before collapseView.
     */
    private void animateExpandArrow(ImageView arrow) {
        RotateAnimation rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    /**
     * The reverse turn, 360 to 180 degrees, run just before expandView, so an expanded group's
     * arrow comes to rest at 180.
     */
    private void animateCollapseArrow(ImageView arrow) {
        RotateAnimation rotate = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        arrow.setAnimation(rotate);
    }

    /**
     * Same end pose as animateCollapseArrow but lasting only 10 ms, so a rebound expanded group
     * shows its arrow already turned, with no visible motion.
     */
    private void snapCollapseArrowImage(ImageView imgPreview) {
        RotateAnimation rotateView = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateView.setDuration(10);
        rotateView.setFillAfter(true);
        imgPreview.setAnimation(rotateView);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout params resolve.
        View view = inflater.inflate(LayoutRes.course_toc_item_parent2, parent, false);
        return new ParentViewHolder(view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.course_toc_item_child2, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(com.bignerdranch.expandablerecyclerview.ChildViewHolder holder, int groupPosition, int childIndex, Object child) {
        // The casts rely on onCreateChildViewHolder returning this adapter's ChildViewHolder and
        // on every child in the groups being a CourseTocItem.
        ChildViewHolder vh = (ChildViewHolder) holder;
        bindChild(vh, groupPosition, childIndex, (CourseTocItem) child);
    }

    @Override
    public void onBindParentViewHolder(com.bignerdranch.expandablerecyclerview.ParentViewHolder holder, int groupPosition, Parent item) {
        // Works only if every entry in the list is a CourseTocParent; any other Parent type throws
        // a ClassCastException here.
        ParentViewHolder vh = (ParentViewHolder) holder;
        bindGroup(vh, groupPosition, (CourseTocParent) item);
    }

    public void bindGroup(ParentViewHolder parentViewHolder, int groupPosition, CourseTocParent parentListItem) {
        // The position is passed through so the holder can tell whether this is the last group and
        // hide its divider.
        parentViewHolder.bind(parentListItem, groupPosition);
    }

    public void bindChild(ChildViewHolder childViewHolder, int groupPosition, int childPosition,CourseTocItem childListItem) {
        // Both position arguments are ignored, because child rows look the same wherever they sit.
        childViewHolder.bind(childListItem);
    }

    public class ParentViewHolder extends com.bignerdranch.expandablerecyclerview.ParentViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final View divider;
        private final AppCompatImageView iconView;
        private final AppCompatImageView previewIcon;
        private final AppCompatImageView arrowView;
        private final View alternateView;
        private final View topMargin;
        private final LinearLayout expandContainer;
        private final LinearLayout topContainer;
        private final LinearLayout titleContainer;

        private ParentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(IdRes.course_toc_title);
            subtitleView = (TextView) itemView.findViewById(IdRes.course_toc_sub_title);
            iconView = (AppCompatImageView) itemView.findViewById(IdRes.course_toc_icon);
            arrowView = (AppCompatImageView) itemView.findViewById(IdRes.image_view);
            expandContainer = (LinearLayout) itemView.findViewById(IdRes.expand_field);
            alternateView = itemView.findViewById(IdRes.alternate_view);
            previewIcon = (AppCompatImageView) itemView.findViewById(IdRes.iv_item_preview);
            titleContainer = (LinearLayout) itemView.findViewById(IdRes.title_container);
            divider = itemView.findViewById(IdRes.parent_divider);
            topContainer = (LinearLayout) itemView.findViewById(IdRes.ll_top_container);
            topMargin = itemView.findViewById(IdRes.top_margin);
            // Set once at creation because the toggle needs no bound data, unlike the title
            // listener, which captures the current item and is reset on every bind.
            arrowView.setOnClickListener(this::onArrowClick);
        }

        private void onPreviewClick(CourseTocItem item, View view) {
            startItemActivity(item);
        }

        private void onTitleClick(CourseTocParent parent, CourseTocItem item, View view) {
            // A group with no children acts as a leaf: it navigates only in non-highlighted,
            // navigable mode, for non-label items, and only when the context is one of the two
            // host activities; in every other case the tap does nothing.
            if (parent.getChildList().size() == 0) {
                if (!isHighlighted) {
                    if (isNavigable) {
                        if (!item.getType().equalsIgnoreCase("label")) {
                            if (context instanceof CourseLandingPageActivity) {
                                ((CourseLandingPageActivity) context).openCourseToc2(item.getId());
                            } else if (context instanceof CourseModulesDetailActivity) {
                                ((CourseModulesDetailActivity) context).openTocItem(item.getId());
                            }
                        }
                    }
                }
            } else {
                // A group that has children toggles exactly as the arrow does, so tapping the
                // title and tapping the arrow behave the same.
                if (isExpanded()) {
                    animateExpandArrow(arrowView);
                    // Invalidated so the container redraws alongside the arrow animation that was
                    // just attached.
                    expandContainer.invalidate();
                    collapseView();
                } else {
                    animateCollapseArrow(arrowView);
                    expandContainer.invalidate();
                    expandView();
                }
            }
        }

        private void onArrowClick(View view) {
            // isExpanded() reports the state before the toggle, so an expanded group gets the 180
            // to 360 turn and then collapses.
            if (isExpanded()) {
                animateExpandArrow(arrowView);
                expandContainer.invalidate();
                collapseView();
            } else {
                animateCollapseArrow(arrowView);
                expandContainer.invalidate();
                expandView();
            }
        }

        @Override
        public boolean shouldItemViewClickToggleExpansion() {
            // Returning false stops a tap anywhere on the row from toggling, which leaves the
            // arrow and title container listeners as the only triggers.
            return false;
        }

        public void bind(CourseTocParent courseTocParent, int groupPosition) {

            CourseTocItem structItem = courseTocParent.getItem();
            // Highlighted groups always show the arrow, even when they have no children.
            if (isHighlighted) {
                topMargin.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);
                // Recycled holders can carry an earlier arrow pose, so when isExpanded() is true the arrow
                // is snapped to 180 degrees during bind rather than animated.
                if (isExpanded()) {
                    snapCollapseArrowImage(arrowView);
                }
                titleView.setTypeface(null, Typeface.BOLD);
                // getColor(int) without a theme is the older Resources call; the highlighted tint
                // is applied to the top container only.
                topContainer.setBackgroundColor(context.getResources().getColor(ColorRes.colorPrimary99));
            } else {
                topMargin.setVisibility(View.VISIBLE);
                // Example: with 5 groups, groupPosition 4 equals itemCount - 1, so only the last
                // group has no divider below it.
                if (groupPosition == (itemCount - 1)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // Leaf groups hide the arrow, because they have nothing to expand.
                if (courseTocParent.getChildList().size() == 0) {
                    arrowView.setVisibility(View.GONE);
                } else {
                    if (isExpanded()) {
                        snapCollapseArrowImage(arrowView);
                    }
                    arrowView.setVisibility(View.VISIBLE);
                }
                // Label items are headings without an icon; other types show the drawable id that
                // the item supplies.
                if (structItem.getType().equalsIgnoreCase("label")) {
                    iconView.setVisibility(View.GONE);
                } else {
                    iconView.setImageResource(structItem.getResourceId());
                    iconView.setVisibility(View.VISIBLE);
                }
                topContainer.setBackgroundColor(context.getResources().getColor(ColorRes.white));
                // The preview icon appears only in sample mode for listed sections, and it opens
                // the item straight through startItemActivity, skipping the host activity.
                if (isSample && sampleSections.contains(structItem.getId())) {
                    previewIcon.setVisibility(View.VISIBLE);
                    previewIcon.setOnClickListener(view -> onPreviewClick(structItem, view));
                } else {
                    previewIcon.setVisibility(View.GONE);
                }
            }
            // The alternate view is hidden for every group, in both modes.
            alternateView.setVisibility(View.GONE);
            titleView.setText(structItem.getTitle());
            // Applied to every group after the mode branches, so this bold font replaces the
            // typeface set in the highlighted branch.
            Typeface tfBold = ResourcesCompat.getFont(context, R.font.manrope_bold);
            titleView.setTypeface(tfBold);
            // The subtitle shows only when it is non-null and non-empty; otherwise it is hidden,
            // so a recycled row cannot keep an old subtitle.
            if (structItem.getSubTitle() != null && structItem.getSubTitle().length() > 0) {
                subtitleView.setText(structItem.getSubTitle());
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // Rebound on each bind because holders are recycled and the lambda captures this group
            // and its item.
            titleContainer.setOnClickListener(view -> onTitleClick(courseTocParent, structItem, view));
        }
    }

    /**
     * Holds one child row; unlike the parent holder it has no expand logic, and its arrow is
     * always hidden.
     */
    public class ChildViewHolder extends com.bignerdranch.expandablerecyclerview.ChildViewHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final View childDivider;
        private final AppCompatImageView iconView;
        private final AppCompatImageView previewIcon;
        private final AppCompatImageView arrowView;
        private final View alternateView;
        private final View topMargin;
        private final LinearLayout topContainer;

        private ChildViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(IdRes.course_toc_title);
            subtitleView = (TextView) itemView.findViewById(IdRes.course_toc_sub_title);
            iconView = (AppCompatImageView) itemView.findViewById(IdRes.course_toc_icon);
            arrowView = (AppCompatImageView) itemView.findViewById(IdRes.image_view);
            alternateView = itemView.findViewById(IdRes.alternate_view);
            previewIcon = (AppCompatImageView) itemView.findViewById(IdRes.iv_item_preview);
            childDivider = itemView.findViewById(IdRes.child_divider);
            topContainer = (LinearLayout) itemView.findViewById(IdRes.ll_top_container);
            topMargin = itemView.findViewById(IdRes.top_margin);
        }

        private void onLandingClick(CourseTocItem item, View view) {
            // Navigation goes through the host activity by item id; in any other context the click
            // is ignored.
            if (context instanceof CourseLandingPageActivity) {
                ((CourseLandingPageActivity) context).openCourseToc2(item.getId());
            } else if (context instanceof CourseModulesDetailActivity) {
                ((CourseModulesDetailActivity) context).openTocItem(item.getId());
            }
        }

        private void onItemClick(CourseTocItem item, View view) {
            startItemActivity(item);
        }

        public void bind(CourseTocItem childListItem) {
            // The child layout contains the arrow view too, so it is hidden explicitly on each
            // bind.
            arrowView.setVisibility(View.GONE);
            titleView.setText(childListItem.getTitle());
            if (childListItem.getSubTitle() != null && childListItem.getSubTitle().length() > 0) {
                subtitleView.setText(childListItem.getSubTitle());
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // Highlighted children get no click listeners in this branch and use the normal
            // weight, as opposed to the bold parent titles.
            if (isHighlighted) {
                topMargin.setVisibility(View.GONE);
                alternateView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                childDivider.setVisibility(View.GONE);
                titleView.setTypeface(null, Typeface.NORMAL);
                topContainer.setBackgroundColor(context.getResources().getColor(ColorRes.colorPrimary99));
            } else {
                topMargin.setVisibility(View.VISIBLE);
                childDivider.setVisibility(View.VISIBLE);
                alternateView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(childListItem.getResourceId());
                topContainer.setBackgroundColor(context.getResources().getColor(ColorRes.white));
                if (isNavigable) {
                    // Label children get a null listener so a recycled holder cannot keep a click
                    // from the item it showed before.
                    if (!childListItem.getType().equalsIgnoreCase("label")) {
                        titleView.setOnClickListener(view -> onLandingClick(childListItem, view));
                    } else {
                        titleView.setOnClickListener(null);
                    }
                } else {
                    // In non-navigable mode, only listed sample items get a preview icon, which
                    // opens through startItemActivity.
                    if (isSample && sampleSections.contains(childListItem.getId())) {
                        previewIcon.setVisibility(View.VISIBLE);
                        previewIcon.setOnClickListener(view -> onItemClick(childListItem, view));
                    } else {
                        previewIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void startItemActivity(CourseTocItem item) {
        // Without a network it shows a localized toast and returns, so no activity is started for
        // any type, including local pdf or video items.
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, appLevel.getLocalizedString(StringRes.nointernet,
                    "nointernet"), Toast.LENGTH_SHORT).show();
            return;
        }
        String type = item.getType();
        // Labels are headings and open nothing; note that label and the web types are matched
        // ignoring case, while pdf, scorm, assignment and file must match exactly.
        if (type.equalsIgnoreCase("label")) {
            return;
        } else if (type.equals("pdf") || type.equals("video") || type.equals("audio") || type.equals("assessment") || type.equals("livetest")) {
            // The full group list is stored under this course id before the preview screen starts,
            // so it is in place when that screen opens.
            CourseItemStore.forCourse(courseId).setItems(items);
            // Example: storage root "/data/x", user id 42 and course "c7" give "/data/x/42/c7".
            String coursePath = CourseStorage.getStorageRoot(context) + File.separator + appLevel.getUserId() + File.separator + courseId;
            Intent intent = new Intent(context, PreviewIntermediateActivity.class);
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_PATH", coursePath);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("SAMPLE_SECTIONS", sampleSections);
            intent.putExtra("OPEN_ITEM", item.getId());
            context.startActivity(intent);
        } else if (type.equals("scorm")) {
            Intent intent = new Intent(context, ScormActivity.class);
            // For course "c7" and item "s1" this adds
            // "preview/courses/c7/scorms/s1/render/index.html?orgId=…&mobile=mobile&os=android" to
            // the base endpoint URL.
            String url = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) +
                    "preview/courses/" + courseId + "/scorms/" + item.getId() +
                    "/render/index.html?" + "orgId=" + appLevel.getOrganisationId() + "&mobile=mobile" +
                    "&os=android";
            intent.putExtra("TITLE", item.getTitle());
            // SCORM items are always opened as not downloaded and not completed, whatever the
            // item's own state.
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("URL", url);
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("INDEX", "");
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("ALLOW_DISCUSSION", false);
            intent.putExtra("IS_COMPLETED", false);
            context.startActivity(intent);
        } else if (type.equalsIgnoreCase("code") || type.equalsIgnoreCase("article") ||
                type.equalsIgnoreCase("link") || type.equalsIgnoreCase("activity") ||
                type.equalsIgnoreCase("form")) {
            Intent intent = new Intent(context, WebviewActivity.class);
            // Code, article, link, activity and form items all load the same articles endpoint,
            // with the session id, user id and organisation id passed as query parameters.
            String url = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) +
                    "/courses/" + courseId + "/articles/" +
                    item.getId() + "/get?authToken=" + appLevel.getSessionId() + "&userId=" + appLevel.getUserId()
                    + "&orgId=" + appLevel.getOrganisationId();
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("URL", url);
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("ITEM_TYPE", item.getType());
            // Only activity items carry their activity JSON; the other web types omit this extra.
            if (type.equalsIgnoreCase("activity")){
                intent.putExtra("ACTIVITY_DATA", item.getActivityDataJson());
            }
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("INDEX", "");
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("ALLOW_DISCUSSION", false);
            // Web and assignment screens get the item's real completion flag, unlike SCORM, which
            // is always sent as false.
            intent.putExtra("IS_COMPLETED", item.isCompleted());
            context.startActivity(intent);
        } else if (type.equals("assignment")) {
            Intent intent = new Intent(context, CourseAssignmentActivity.class);
            intent.putExtra("TITLE", item.getTitle());
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("ITEM_TYPE", item.getType());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("INDEX", "");
            // Assignments opened from the table of contents always start outside the controlled
            // flow.
            intent.putExtra("IS_CONTROLLED_FLOW", false);
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("IS_COMPLETED", item.isCompleted());
            context.startActivity(intent);
        } else if (type.equals("file")) {
            // File items go to the downloader screen, keyed by title, id and course, with no URL
            // built here.
            Intent intent = new Intent(context, CourseFileDownloaderActivity.class);
            intent.putExtra("ALLOW_DISCUSSION", false);
            intent.putExtra("ITEM_TITLE", item.getTitle());
            intent.putExtra("ITEM_ID", item.getId());
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("IS_SAMPLE", isSample);
            intent.putExtra("IS_COMPLETED", item.isCompleted());
            intent.putExtra("INDEX", "");
            context.startActivity(intent);
        } else {
            // Any type not matched above shows a localized "not supported" toast and opens
            // nothing.
            Toast.makeText(context, appLevel.getLocalizedString(StringRes.item_not_supported_msg,
                    "item_not_supported_msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
