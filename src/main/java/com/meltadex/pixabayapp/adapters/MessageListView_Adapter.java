package com.meltadex.pixabayapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltadex.pixabayapp.R;
import com.meltadex.pixabayapp.util.ImageUtils;
import com.meltadex.pixabayapp.util.RoundedImages;
import com.meltadex.pixabayapp.util.User_Message;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class MessageListView_Adapter extends ArrayAdapter<User_Message> {
	private Context context;
	private int resource;
	private User_Message []objects;
	private Boolean isInbox; // true if the list shows the inbox, false for the
								// outbox

	public MessageListView_Adapter(Context context, int resource, User_Message[] objects, int type) {
		// When objects is null the superclass gets an empty array, so the count is zero and
		// getView is never called with the null array.
		super(context, resource, objects != null ? objects : new User_Message[0]);

		// type picks the toast: 0 error, 1 empty inbox, 2 empty outbox. Any other value shows
		// nothing.
		if (objects == null) {
			// there has been some error or there are no messages, that's way
			// this code to show a toast when necessary
			switch (type) {
			case 0:
				// error
				Toast.makeText(context, R.string.error_loading_messages, Toast.LENGTH_LONG).show();
				break;
			case 1:
				// no messages in inbox
				Toast.makeText(context, R.string.empty_inbox, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// no messages in outbox
				Toast.makeText(context, R.string.empty_outbox, Toast.LENGTH_SHORT).show();
				break;
			}
		}

		this.context = context;
		this.resource = resource;
		this.objects = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, because the inflater is taken from it.
		LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
		View rowView = inflater.inflate(resource, parent, false);

		TextView messageSubject = rowView.findViewById(R.id.text_cell);
		ImageView userImage = rowView.findViewById(R.id.userimage_cell);
		TextView userName = rowView.findViewById(R.id.username_cell);
		TextView creationDate = rowView.findViewById(R.id.date_cell);

		if (position < this.objects.length) {
			User_Message message = this.objects[position];

			messageSubject.setText(message.getSubject());

			// change appearance if unread and it's in the inbox
			if (!message.isRead() && this.isInbox) {
				// setTextAppearance(int) exists only from API 23; older versions need the Context
				// overload.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
					messageSubject.setTextAppearance(context, R.style.UnreadMessageSubject);
				} else {
					messageSubject.setTextAppearance(R.style.UnreadMessageSubject);
				}
			}

			int imageSizeInPixels = ImageUtils.convertDpIntoPixels(context, 30);

			// A blank or empty URL falls back to the bundled placeholder, which is also cropped
			// round at 30 dp.
			if (message.getUserImage_URL().trim().length() != 0 && !StringUtils.isBlank(message.getUserImage_URL())) {
				Picasso.with(this.getContext()).load(message.getUserImage_URL())
						.transform(new RoundedImages(imageSizeInPixels, 0, false)).fit().into(userImage);
			} else {
				// Load avatar_dummie
				Picasso.with(this.getContext()).load(R.drawable.avatar_dummie)
						.transform(new RoundedImages(imageSizeInPixels, 0, false)).fit().into(userImage);
			}

			userName.setText(message.getUserName());

			// calculate the elapsed time
			Date now = new Date();
			Date otherDate = message.getCreationDate();

			// Whole seconds, truncated. For example, 150 s shows as 2 minutes and 5400 s as 1
			// hour, because each unit is found by integer division.
			long timeElapsedInSeconds = (now.getTime() - otherDate.getTime()) / 1000;

			if (timeElapsedInSeconds < 2 * 60) {
				// Less than 2 minutes
				creationDate.setText(R.string.t_time_justnow);

			} else if (timeElapsedInSeconds < 60 * 60) {
				// Less than 1 hour - Notice that timeElapsedInSeconds is a
				// quantity known only at runtime. That's why we do not refer to
				// it directly in the resource file and the substitution has to
				// be done with plain code
				creationDate.setText(this.context.getResources().getString(R.string.t_time_minutes,(int)(timeElapsedInSeconds / 60)));
				
			} else if (timeElapsedInSeconds < 24 * 60 * 60) {
				// Less than 1 day
				if ((int) ((timeElapsedInSeconds / 60) / 60) == 1) {
					creationDate.setText(R.string.t_time_hour);
				} else {
					// Hours are truncated, so 23 h 59 min still shows as 23 hours.
					creationDate.setText(this.context.getResources().getString(R.string.t_time_hours,(int)((timeElapsedInSeconds / 60) / 60)));
				}

			} else if (timeElapsedInSeconds < 3 * 24 * 60 * 60) {
				// Less than 3 days
				if ((int) (((timeElapsedInSeconds / 60) / 60) / 24) == 1) {
					// 2 days 23 hours shows as 2 days. From 3 days on, the absolute date is shown
					// instead.
					creationDate.setText(R.string.t_time_day);
				} else {
					creationDate.setText(this.context.getResources().getString(R.string.t_time_days,(int)(((timeElapsedInSeconds / 60) / 60) / 24)));
				}

			} else {
				// More than 3 days
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				// Older messages show the creation date as day.month.year.
				String dateString = sdf.format(otherDate);
				creationDate.setText(dateString);
			}
		}
		return rowView;
	}

	public Boolean getIsInbox() {
			return isInbox;
	}

	public void setIsInbox (Boolean isInbox) {
		this.isInbox = isInbox;
	}
}
