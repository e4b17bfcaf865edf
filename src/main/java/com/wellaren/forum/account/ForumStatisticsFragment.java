/*
 * Shows a forum module's statistics as a single list card, loading them from the shared forum
 * cache through a StatisticsLoadTask started when the activity is created, from the refresh menu
 * item, or on an activity result. The task shows a progress bar first, fetches the statistics
 * (loading the module config first if it is absent), then turns each non-null count into a
 * labelled row. StatisticsCard, StatisticsHeader and StatisticsRow render those rows, and the
 * PrimaryBgColor setting picks dark or light layouts and colours throughout. Exactly one of the
 * card or the empty view is shown after each load, and ProgressHideListener fades the progress bar
 * out.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.manager.ForumCache;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValueItem;
import com.wellaren.data.forum.ForumAccountData;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.cookie.swirlc.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment
{
	/**
	 * Read from the fragment arguments and passed to every forum cache call, so all loads target
	 * the same module.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;	
	
	private CardViewNative statisticsCard;
	private TextView emptyView;

	/**
	 * Cached account entry for the module; a null forum field makes the load fetch the module
	 * config before the statistics.
	 */
	private ForumAccountData forumInfo;

	/**
	 * Most recently started load; the refresh item checks its status so two loads from the menu do
	 * not overlap.
	 */
	private StatisticsLoadTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Only the exact value "DARK" selects the dark layout; any other value, including a
		// differently cased one, gets the light layout.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
		{
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else
		{
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getLong returns 0 when the key is missing, so a caller that omits it loads module 0.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		forumInfo = appContext.forumCache.getModule(moduleId);

		statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
		// Both views start hidden, so nothing but the progress bar shows until the first result
		// decides which one appears.
		statisticsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		try
		{
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);

			// The refresh icon follows the action bar: if the contrast colour computed for its
			// background is white, the white icon is used, otherwise the black one.
			int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
			int contrastColor = ColorUtils.getContrastColor(color);
			if (contrastColor == Color.WHITE)
			{
				menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else
			{
				menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex)
		{
			// A colour string that Color.parseColor cannot read lands here; the icon then stays as
			// the menu resource defines it.
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menu_refresh:
			// A new task is created only when none exists or the last one has finished; taps
			// during a running load are ignored.
			if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED)
			{
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 111 reloads whatever the result code, without checking whether a load is
		// already running.
		if (requestCode == 111)
		{
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

	private final class StatisticsLoadTask extends AsyncTaskBase
	{
		@Override
		protected final void onPreExecute()
		{
			try
			{
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e)
			{
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground()
		{
			// The result is null if loading threw, which onPostExecute handles like a failed
			// result.
			return loadStatistics();
		}

		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			@SuppressWarnings("unchecked")
			ForumCache.Result<ForumStatistics> statisticsResult = (ForumCache.Result<ForumStatistics>) result;

			// getString and the views need the fragment attached, so a result that arrives after
			// detaching is dropped.
			if (!isAdded())
			{
				return;
			}

			// success
			if (statisticsResult != null && statisticsResult.success && statisticsResult.data != null)
			{
				// Uses the default locale's grouping, so a count of 12345 can read as "12,345".
				DecimalFormat df = new DecimalFormat();
								
				List<LabelValueItem> entries = new ArrayList<LabelValueItem>();
				// Each count becomes a row only when non-null, in a fixed order: threads, posts,
				// members, active members, online, guests.
				if (statisticsResult.data.totalThreads != null)
				{
					LabelValueItem entry = new LabelValueItem();
					entry.label = getString(R.string.total_threads);
					entry.value = df.format(statisticsResult.data.totalThreads);
					entries.add(entry);
				}

				if (statisticsResult.data.totalPosts != null)
				{
					LabelValueItem entry = new LabelValueItem();
					entry.label = getString(R.string.total_posts);
					entry.value = df.format(statisticsResult.data.totalPosts);
					entries.add(entry);
				}

				if (statisticsResult.data.totalMembers != null)
				{
					LabelValueItem entry = new LabelValueItem();
					entry.label = getString(R.string.total_members);
					entry.value = df.format(statisticsResult.data.totalMembers);
					entries.add(entry);
				}

				if (statisticsResult.data.activeMembers != null)
				{
					LabelValueItem entry = new LabelValueItem();
					entry.label = getString(R.string.active_members);
					entry.value = df.format(statisticsResult.data.activeMembers);
					entries.add(entry);
				}

				if (statisticsResult.data.totalOnline != null)
				{
					LabelValueItem entry = new LabelValueItem();
					entry.label = getString(R.string.total_online);
					entry.value = df.format(statisticsResult.data.totalOnline);
					entries.add(entry);
				}

				if (statisticsResult.data.guestOnline != null)
				{
					LabelValueItem entry = new LabelValueItem();
					entry.label = getString(R.string.guest_online);
					entry.value = df.format(statisticsResult.data.guestOnline);
					entries.add(entry);
				}

				// A successful result where every count is null still shows the empty view rather
				// than an empty card.
				if (entries.size() > 0)
				{
					StatisticsCard card = new StatisticsCard(appContext);
					card.entries = entries;
					card.init();
					// The first load attaches a card to the view; later loads swap the new card in
					// with replaceCard.
					if (statisticsCard.getCard() == null)
					{
						statisticsCard.setCard(card);
					} else
					{
						statisticsCard.replaceCard(card);
					}
					statisticsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else
				{
					statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else
			{
				statisticsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// The toast appears only for a non-empty message; a null result or an empty
				// message fails silently apart from the empty view.
				if (statisticsResult != null && statisticsResult.message != null && statisticsResult.message.length() > 0)
				{
					Toast.makeText(getActivity(), statisticsResult.message, Toast.LENGTH_LONG).show();
				}
			}

			try
			{
				// The progress bar is faded out after both success and failure, and only while the
				// fragment still has a view.
				if (getView() != null)
				{
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(anim);
				}
			} catch (Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		private ForumCache.Result<ForumStatistics> loadStatistics()
		{
			ForumCache.Result<ForumStatistics> statisticsResult = null;

			try
			{
				// Loads the module config first when forumInfo has no forum yet, before asking for
				// statistics.
				if (forumInfo.forum == null)
				{
					appContext.forumCache.loadConfig(moduleId);
				}

				statisticsResult = appContext.forumCache.getStatistics(moduleId);
			} catch (Exception e)
			{
				// Any exception is logged and null is returned, so onPostExecute shows the empty
				// view.
				ErrorLogger.log(e);
			}

			return statisticsResult;
		}
	}

	/**
	 * Exists only to hide the progress bar when its fade-out finishes.
	 */
	final class ProgressHideListener implements Animation.AnimationListener
	{
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar)
		{
			this.progressBar = progressBar;
		}

		@Override
        public final void onAnimationEnd(Animation animation)
		{
			// Without this the bar would come back at full opacity once the animation ends,
			// because the animation does not change its visibility.
			progressBar.setVisibility(View.GONE);
		}

		@Override
        public final void onAnimationRepeat(Animation animation)
		{
		}

		@Override
        public final void onAnimationStart(Animation animation)
		{
		}

	}

	/**
	 * A non-swipeable card whose header title is the statistics string and whose children are
	 * built from entries.
	 */
	public final class StatisticsCard extends CardWithList
	{
		/**
		 * Must be set before init(), because initChildren iterates it and a null list would throw.
		 */
		List<LabelValueItem> entries;
		private List<ListObject> rows;

		public StatisticsCard(Context context)
		{
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader()
		{
			StatisticsHeader header = new StatisticsHeader(mContext);
			header.mTitle = getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void initCard()
		{
			setSwipeable(false);
		}

		@Override
		protected final List<ListObject> initChildren()
		{
			// Rebuilt on every call, one StatisticsRow per entry in order, each with the same grey
			// list icon.
			rows = new ArrayList<ListObject>();

            StatisticsRow row;
            for (LabelValueItem entry : entries)
            {
				
                row = new StatisticsRow(this);
                row.label = entry.label;
                row.value = entry.value;
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }

			return rows;
		}

		public final class StatisticsHeader extends CardHeader
		{
			/**
			 * Not set by this fragment, so the header icon stays hidden unless a caller assigns a
			 * URL.
			 */
			public String imageUrl;

			public StatisticsHeader(Context context)
			{
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view)
			{
				if (view != null)
				{
					// Retrieve elements
					SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (ico != null)
					{
						// An empty or null URL hides the icon instead of leaving an empty image
						// slot.
						if (TextUtils.isEmpty(imageUrl))
						{
							ico.setVisibility(View.GONE);
						} else
						{
							try
							{
								// Passing the old controller lets Fresco reuse it when the header
								// view is set up again.
								ico.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
												.build()).setTapToRetryEnabled(false)
										.setOldController(ico.getController())
										.build());
							} catch (Exception ex)
							{
								ErrorLogger.log(ex);
							}
						}
					}

					TextView txttitle = (TextView) view.findViewById(R.id.card_header_title);
					if (txttitle != null)
					{
						txttitle.setText(mTitle);

						// The title colour follows the same "DARK" check as the layouts.
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
						{
							txttitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else
						{
							txttitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}

		}

        public final class StatisticsRow extends CardWithList.DefaultListObject
		{
			public int iconRes;
			public String label;
			public String value;

			public StatisticsRow(Card parentCard)
			{
				super(parentCard);
				// Tapping a row toasts its full value, which is the only way to read a value cut
				// short in the list.
				setOnItemClickListener(new OnItemClickListener()
                {
					@Override
					public final void onItemClick(ListObject cardBase)
					{
                        StatisticsRow row = (StatisticsRow) cardBase;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}
            

        }

		@Override
		public final int getChildLayoutId()
		{
			int id = R.layout.forum_statistics_cardwithlist_item_light;
			// Picks the row layout by theme; the initial assignment is always overwritten by one
			// of the branches.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
			{
				id = R.layout.forum_statistics_cardwithlist_item_dark;
			} else
			{
				id = R.layout.forum_statistics_cardwithlist_item_light;
			}
			return id;
		}

		@Override
		public final View setupChildView(ListObject base, View convertView)
		{
			TextView txttitle = (TextView) convertView.findViewById(R.id.row_label);
			TextView txtdescription = (TextView) convertView.findViewById(R.id.row_value);
			ImageView ico = (ImageView) convertView.findViewById(R.id.icon);
			StatisticsRow row = (StatisticsRow) base;

			txttitle.setText(row.label);
			// Values longer than 20 characters keep their first 19 and gain "...", so a
			// 25-character value shows as 22 characters; exactly 20 is shown whole.
			if (row.value.length() > 20)
			{
				txtdescription.setText(row.value.substring(0, 19) + "...");
			} else
			{
				txtdescription.setText(row.value);
			}
			ico.setImageResource(row.iconRes);

			// Every row icon gets the same tint with alpha 200 of 255, whatever its drawable's own
			// colour.
			int color = Color.argb(200, 60, 178, 239);
			ico.setColorFilter(color);

			return convertView;
		}

	}
}
