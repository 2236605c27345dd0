/*
 * Feeds an expandable list with plans grouped under their date, with dates in reverse string
 * order, and keeps every group expanded. Plans without a name are dropped at construction, and the
 * grouping is fixed after that, so a changed plan list needs a new adapter. A row click either
 * sends the plan and theatre IDs to the caller's Handler or, for plans outside the accepted date
 * range, shows a short toast.
 */
package eu.privirel.mt.scan.plans;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.privirel.mt.scan.R;
import eu.privirel.mt.scan.model.Plan;
import eu.privirel.mt.scan.db.AppUtils;

import java.util.Collections;
import java.util.List;

public class PlanListAdapter extends BaseExpandableListAdapter {

	private static final Logger logger = LoggerFactory
			.getLogger(PlanListAdapter.class);

	private final Resources resources;
	/**
	 * Plans keyed by date string; ArrayListMultimap keeps insertion order within a date, and child
	 * positions index into that list.
	 */
	private final ListMultimap<String, Plan> plansByDate;
	/**
	 * Group order is the distinct dates sorted and then reversed; for example, keys b, a, c become
	 * c, b, a.
	 */
	private final List<String> dates;
	private final LayoutInflater inflater;
	private final View.OnClickListener doneClickListener;
	private final Handler handler;

	public PlanListAdapter(final List<Plan> plans, final Context context,
			final Handler handler) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		resources = context.getResources();

		plansByDate = ArrayListMultimap.create();
		for (Plan p : plans) {
			final String name = p.getName();
			// Null or empty names are skipped, so a date whose plans all lack names gets no group
			// at all.
			if (!Strings.isNullOrEmpty(name)) {
				plansByDate.put(p.getDatum(), p);
			}
		}
		dates = Lists.newArrayList(plansByDate.keySet());
		this.handler = handler;
		Collections.sort(dates);
		Collections.reverse(dates);

		notifyDataSetChanged();

		doneClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(context, R.string.plan_done, Toast.LENGTH_SHORT)
						.show();
			}
		};
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return plansByDate.get(dates.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return plansByDate.get(dates.get(groupPosition)).get(childPosition)
				.getIdPlan();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflate template if view is null
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plan_list_row_layout,
					parent, false);
		}

		final Plan plan = (Plan) getChild(groupPosition, childPosition);

		byte[] dramaPicBytes = plan.getDramaPicture();
		// With no picture bytes the image view is cleared, so a recycled row does not keep the
		// bitmap it showed before.
		if (dramaPicBytes != null) {
			// The picture is decoded again on every bind, with no caching.
			Bitmap picture = BitmapFactory.decodeByteArray(dramaPicBytes, 0,
					dramaPicBytes.length);

			ImageView image = (ImageView) convertView
					.findViewById(R.id.drama_picture);

			image.setImageBitmap(picture);
		} else {
			((ImageView) convertView.findViewById(R.id.drama_picture)).setImageDrawable(null);
		}

		((TextView) convertView.findViewById(R.id.plan_title))
				.setText(plan.getName());
		
		// Plans whose host has this suffix get a red title, others the start label's colour.
		// getHost() must not return null here.
		if (plan.getHost().endsWith("-dev.boxoffice.example")) {
			((TextView) convertView.findViewById(R.id.plan_title)).setTextColor(Color.RED);
		} else {
			((TextView) convertView.findViewById(R.id.plan_title)).setTextColor(
					((TextView) convertView.findViewById(R.id.start_label)).getTextColors());
		}

		((TextView) convertView.findViewById(R.id.admitted_label))
				.setText(String.format(
						resources.getString(R.string.admitted_label),
						plan.getScan()));
		((TextView) convertView.findViewById(R.id.start_label))
				.setText(String.format(
						resources.getString(R.string.start_label),
						AppUtils.trimToHourMinute(plan.getStart())));
		
		// AppUtils.isDateInRange decides on every bind, against today's date with the arguments 2
		// and 10, whether this row opens the plan; rows outside the range get the shared toast
		// listener.
		convertView.setOnClickListener(AppUtils.isDateInRange(plan.getDatum(), AppUtils.getTodayDate(), 2, 10) ? new View.OnClickListener() {
			public void onClick(View v) {
				Message m = new Message();
				m.arg1 = plan.getIdPlan();
				m.arg2 = plan.getIdGlobalTheater();
				// dispatchMessage calls the handler directly on this thread rather than queuing
				// the message; arg1 is the plan ID and arg2 the global theatre ID.
				handler.dispatchMessage(m);
			}
		} : doneClickListener);

		convertView.setClickable(true);
		convertView.setFocusable(true);
		logger.info("Updating tag of view {} to value {}", convertView, plan.getIdGlobalTheater());
		// The tag is the global theatre ID, overwritten on each bind because rows are recycled
		// across plans.
		convertView.setTag(plan.getIdGlobalTheater());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return plansByDate.get(dates.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dates.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return dates.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group IDs come from the date string's hash, which hasStableIds promises stays the same
		// across data changes; child IDs are plan IDs.
		return dates.get(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflate grouping view if convertView is null
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.plan_list_group_layout,
					parent, false);
		}

		String date = dates.get(groupPosition);

		TextView textView = (TextView) convertView
				.findViewById(R.id.plan_date);
		textView.setText(AppUtils.toDayLabel(date));

		((ExpandableListView) parent).expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable through the list; clicks reach them through the listener set on
		// each row view.
		return false;
	}

}
