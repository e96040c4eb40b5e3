/*
 * Shows one stored encounter as a contact card: a title block, a QR code of its vCard that zooms
 * on tap, a section of contact rows and a notes section, plus an options menu that offers edit and
 * share for the user's own card or "add to contacts" for anyone else. onAttach reads the id from
 * the arguments and looks the encounter up, bindViews finds the views, and setupListeners wires
 * the zoom and fills the title. refreshDataModel builds the contact adapter and the notes text,
 * which onLoadResult then reads, so it must have run first. onLoadResult rebuilds the sections and
 * the QR code. The QR bitmap is kept in bitmapRef for sharing, and an NFC push callback is set
 * while the content is loaded and cleared in onPause.
 */
package com.alsadex.modules.networking.encounters.details;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.ContactEncoder;
import com.google.zxing.client.android.encode.VCardContactEncoder;
import com.alsadex.Application;
import com.alsadex.common.cardinfo.AddressItem;
import com.alsadex.common.cardinfo.CompanyItem;
import com.alsadex.common.cardinfo.FunctionItem;
import com.alsadex.common.cardinfo.InfoAdapter;
import com.alsadex.common.cardinfo.MailItem;
import com.alsadex.common.cardinfo.PhoneItem;
import com.alsadex.common.cardinfo.SiteItem;
import com.alsadex.common.nfc.EncounterNdefCallback;
import com.alsadex.common.ui.views.TitleBlock;
import com.alsadex.logic.design.modules.EncounterDetailsDesign;
import com.alsadex.theme.style.LnsAdapterFlags;
import com.alsadex.theme.style.VisitSettings;
import com.alsadex.lns.BaseModule;
import com.alsadex.lns.EncounterStore;
import com.alsadex.lns.MyVisitModule;
import com.alsadex.models.Encounter;
import com.alsadex.modules.basic.GEBaseActivity;
import com.alsadex.modules.basic.GEBasicFragment;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.networking.login.NetworkingConnectionGlobalFragment;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.DateUtils;
import com.alsadex.utils.DeviceUtils;
import com.alsadex.utils.DisplayUtils;
import com.alsadex.utils.PushRegistrar;
import com.alsadex.utils.TextChecks;
import com.alsadex.util.Orientation;
import com.heidelberg.diabeteskongress.R;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class EncounterDetailsFragment extends GEBasicFragment {

	/**
	 * The bundle should carry "key_encounter_id"; without it onAttach reads -1.
	 * onConfigurationChanged reuses this factory with the current arguments.
	 */
	public static Fragment newInstance(Bundle args) {
		Fragment f = new EncounterDetailsFragment();
		f.setArguments(args);
		return f;
	}

	/**
	 * The Long is unboxed by putLong, so a null id throws NullPointerException here.
	 */
	public static EncounterDetailsFragment newInstanceForId(Long id) {
		EncounterDetailsFragment f = new EncounterDetailsFragment();

		Bundle b = new Bundle();
		b.putLong("key_encounter_id", id);
		f.setArguments(b);

		return f;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// INIT

	private long encounterId;
	/**
	 * Null when the lookup finds nothing; refreshDataModel then finishes the host activity instead
	 * of building content.
	 */
	private Encounter encounter;

	/**
	 * Holds the generated sections. In portrait its first child comes from the layout and is kept
	 * across reloads.
	 */
	private LinearLayout detailsLayout;
	private TitleBlock titleBlock;

	/**
	 * Read once in onAttach. onConfigurationChanged replaces the fragment, so the new instance
	 * reads the orientation again.
	 */
	private boolean landscape;

	@Override
	public LnsAdapterFlags createPresenter() {
		return EncounterDetailsDesign.getInstance();
	}

	@Override
	public BaseModule createDataModel() {
		return EncounterStore.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// -1 is the fallback id when the argument is absent.
		this.encounterId = getArguments().getLong("key_encounter_id", -1L);
		

		//Determine l'orientation de l'appareil
	    Orientation orientation = DeviceUtils.getOrientation();
	    landscape = ((orientation == Orientation.Landscape));
		
		// Runs in onAttach, before bindViews and setupListeners, so bindTitle and refreshDataModel
		// can both rely on this field.
		encounter = MyVisitModule.getInstance().getEncounter(encounterId);
		
	}

	@Override
	protected void bindViews(View baseView) {
		super.bindViews(baseView);

		titleBlock = (TitleBlock) baseView.findViewById(R.id.titleBlock);

		detailsLayout = (LinearLayout) baseView
				.findViewById(R.id.linearLayout_encounter_details);
		
		// Récupère l'image image view
				imageView = (ImageView)baseView.findViewById(R.id.image_view);
				zoomedImageView = (ImageView) baseView.findViewById(R.id.image_view_zoomed);

				scrollView = (ScrollView) baseView.findViewById(R.id.scrollview);
		
	}
	
	private ScrollView scrollView;

	@Override
	protected void setupListeners() {
		super.setupListeners();

		// Active le zoom sur l'image si version Android >= 3.0
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// zoomImage relies on View.setAlpha, pivots and property animators, which exist
				// only from API 11. On older devices a tap on the thumbnail does nothing.
				if (Build.VERSION.SDK_INT >= 11) {
					zoomImage();
				} 
			}
		});

		// bindTitle dereferences encounter, so it is skipped when the lookup failed.
		if (encounter != null) {
			bindTitle();
		}	

	}

	@Override
	protected boolean usesActionBar() {
		return false;
	}

	@Override
	protected boolean hasCustomBackground() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.module_encounter_details_fragment;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// CONTENT
	
	    private NfcAdapter mNfcAdapter;
		// Hold a reference to the current animator,
	    // so that it can be canceled mid-way.
		Animator mCurrentAnimator;
		
		/**
		 * Thumbnail that shows the QR code. It is faded out rather than hidden while the zoomed
		 * copy is on screen.
		 */
		ImageView imageView;
		/**
		 * Shows the same bitmap as imageView; zoomImage makes it visible and scales it over the
		 * whole fragment view.
		 */
		ImageView zoomedImageView;
	    
	/**
	 * Grows zoomedImageView from the thumbnail's bounds to the fragment's visible bounds, keeping
	 * the aspect ratio. It then installs a click listener on the zoomed view that plays the
	 * reverse animation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void zoomImage() {
		    
		// If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            // Cancelling a running reverse animation fires its onAnimationCancel, which restores
            // the thumbnail alpha and hides the zoomed view. The lines below then set both again.
            mCurrentAnimator.cancel();
        }

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        // global visible rect determines what portion of the view, if any, is 
        // visible on the screen
        imageView.getGlobalVisibleRect(startBounds);
        // globalOffset receives the screen position of the fragment view's top-left corner. It is
        // subtracted from both rectangles just below.
        getView().getGlobalVisibleRect(finalBounds, globalOffset);
        // Offset both bounds relative to the fragment view's origin.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // This calculates the scaling ratio, given the expand view shall have the same aspect 
        // ratio while maximally filling the screen.
        float startScale;
        // For example, finalBounds 1080x1600 (ratio 0.675) and a 400x400 thumbnail (ratio 1) take
        // the else branch: startScale = 400/1080 ≈ 0.37, startHeight ≈ 593 and deltaHeight ≈ 96.
        // The start rectangle grows about 96 px up and down, so it has the final ratio. The
        // compound assignments truncate these floats to the Rect's ints.
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
		
        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
		imageView.setAlpha(0f);
		zoomedImageView.setVisibility(View.VISIBLE);
		
		// Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        zoomedImageView.setPivotX(0f);
        zoomedImageView.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(zoomedImageView, "x", startBounds.left,
                        finalBounds.left))
                .with(ObjectAnimator.ofFloat(zoomedImageView, "y", startBounds.top,
                        finalBounds.top))
                .with(ObjectAnimator.ofFloat(zoomedImageView, "scaleX", startScale, 1f))
                .with(ObjectAnimator.ofFloat(zoomedImageView, "scaleY", startScale, 1f));
        // 400 ms, the same duration as the reverse animation.
        set.setDuration(400L);
        set.setInterpolator(new DecelerateInterpolator());
        // Clearing the field on end or cancel stops a later tap from cancelling a set that has
        // already finished.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Stored after start so that a tap during the animation can cancel it.
        mCurrentAnimator = set;
		        
      
	   
        // startScale is assigned in two branches and so is not effectively final. The listener
        // needs this final copy.
        final float startScaleFinal = startScale;
        // Each zoom replaces this listener, so the reverse uses the bounds and scale of the latest
        // zoom. With a single value, each ObjectAnimator starts from the property's current value,
        // so the reverse also works from mid-animation.
        zoomedImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCurrentAnimator != null) {
                        mCurrentAnimator.cancel();
                    }

                    // Animate the four positioning/sizing properties in parallel,
                    // back to their original values.
                    AnimatorSet set = new AnimatorSet();
                    set.play(ObjectAnimator
                                    .ofFloat(zoomedImageView, "x", startBounds.left))
                                    .with(ObjectAnimator
                                            .ofFloat(zoomedImageView, 
                                                    "y",startBounds.top))
                                    .with(ObjectAnimator
                                            .ofFloat(zoomedImageView, 
                                                    "scaleX", startScaleFinal))
                                    .with(ObjectAnimator
                                            .ofFloat(zoomedImageView, 
                                                    "scaleY", startScaleFinal));
                    set.setDuration(400L);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Both end and cancel restore the thumbnail and hide the zoomed view,
                            // so an interrupted reverse never leaves the thumbnail invisible.
                            imageView.setAlpha(1f);
                            zoomedImageView.setVisibility(View.GONE);
                            mCurrentAnimator = null;
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            imageView.setAlpha(1f);
                            zoomedImageView.setVisibility(View.GONE);
                            mCurrentAnimator = null;
                        }
                    });
                    set.start();
                    mCurrentAnimator = set;
                }
            });
        
      
     }
    	
	
	

	//Minimun fraction de layout Padding
	private final static int PADDING_DP = DisplayUtils.dpToPx(4);

	// 350 dp
	private final static int MAX_WIDTH_DP = DisplayUtils.dpToPx(350);

	/**
	 * Stays null when every contact field is empty; addItemsSection then adds no section.
	 */
	private InfoAdapter infoAdapter;

	/**
	 * Text of the notes section, taken from encounter.getBadge() by loadBadge.
	 */
	private String badge;

	/**
	 * Set to null when encoding the QR code fails.
	 */
	private ContactEncoder contactEncoder;
	/**
	 * shareBusinessCard passes null when no QR code was generated or the reference was cleared.
	 */
	private WeakReference<Bitmap> bitmapRef;

	@Override
	protected Object refreshDataModel() {
		// Builds the state that onLoadResult reads. A missing encounter closes the host activity
		// instead. The base result is returned in both cases.
		if (encounter != null) {
			buildContactItems();
			loadBadge();
		} else {
			getActivity().finish();
		}
		return super.refreshDataModel();
	}

	
	@Override
	protected void onLoadResult(Object data) {	
		
		// Vide les sections précédentes (hors paysage, la première vue est conservée)
				if (!landscape)
				{
				// In portrait the layout must hold at least one child. With three children this
				// removes the last two and keeps child 0; with no children the count would be -1.
				detailsLayout.removeViews(1, detailsLayout.getChildCount() -1);
				} else 
				{
					detailsLayout.removeAllViews();
				}
	
		//Génère le Qr Code
		generateQrCode();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
	
		//informations
		String informations = Application
				.getInstance().getString(
						R.string.informations);
		// The informations section comes first and notes second, because each section is appended
		// at the end of detailsLayout.
		addItemsSection(inflater, informations,
				infoAdapter);

		//Notes
		addTextSection(inflater, getString(R.string.notes), badge);

		super.onLoadResult(data);
	}
	
	/**
	 * Generates the QR code of the encounter's vCard and registers it for NFC sharing.
	 */
    private void generateQrCode() {

		// For example, a 1080x1920 screen with a 112 px action bar gives height 1808, so size is
		// 1080 and qrCodeSize is 1080*7/8 = 945 px (integer division).
		int width = DeviceUtils.getScreenWidth();
		int height = (int) (DeviceUtils.getScreenHeight()  - getResources().getDimension(R.dimen.actionbar_height));
		
		int size = (width < height) ? width : height;

		int qrCodeSize = size * 7 / 8;

				
		try {		

			contactEncoder = new VCardContactEncoder();
			
				// Names and addresses are each joined with ";" into a single-element list, so the
				// vCard gets one name and one address entry. Phones and emails are passed as
				// separate values. Only contents[0] is turned into the QR code.
				String[] contents = contactEncoder.encode(Arrays.asList(CollectionUtils.join(";",encounter.getIterableNames())),
						encounter.getCompany(), Arrays.asList(CollectionUtils.join(";",encounter.getIterableAddresses())),
						encounter.getIterablePhones(), encounter.getIterableEmails(),
						encounter.getSite(), encounter.getBadge(), encounter.getFunction());
				Bitmap bitmap = ContactEncoder.encodeAsBitmap(contents[0], BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize);
								
				// The same bitmap goes to the thumbnail, the zoomed view and the share action.
				bitmapRef = new WeakReference<Bitmap>(bitmap);
				imageView.setImageBitmap(bitmap);
				zoomedImageView.setImageBitmap(bitmap);
				
				// The NDEF callback is built from the current encounter. onPause clears it, and it
				// is only set again when onLoadResult next runs.
				if (DeviceUtils.hasNfc(getActivity())) {
				    // Check for available NFC Adapter
				    mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
				    // Set the dynamic callback for NDEF message
			    	mNfcAdapter.setNdefPushMessageCallback(new EncounterNdefCallback(encounter), getActivity());
				}

				
			} catch (WriterException e) {
				// On failure the image views keep their previous bitmap and bitmapRef is not
				// updated.
				Timber.e(e, "Could not encode barcode");
				contactEncoder = null;
			} catch (IllegalArgumentException e) {
				Timber.e(e, "Could not encode barcode");
				contactEncoder = null;
			}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// The callback is registered only on devices with NFC, so mNfcAdapter stays null elsewhere
		// and nothing is cleared.
		if (mNfcAdapter != null)
			mNfcAdapter.setNdefPushMessageCallback(null, getActivity());
	}

	private void addItemsSection(LayoutInflater inflater, String sectionTitle,
			final InfoAdapter adapter) {
		// A null or empty adapter adds no separator or title at all.
		if (adapter != null && adapter.getCount() > 0) {
			LinearLayout linearLayout = createSeparator(inflater);
			// set title
			TextView title = (TextView) linearLayout
					.findViewById(R.id.textView_card_separator);
			title.setTextColor(((EncounterDetailsDesign) getPresenter()).getPrimaryColor());
			title.getBackground().setColorFilter(
					((EncounterDetailsDesign) getPresenter()).getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
			title.setText(sectionTitle);
			// add widgets
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each row is created fresh, with no recycled view and no parent.
				View view = adapter.getView(i, null, null);
				linearLayout.addView(view);
				// Copied into a final local so the click listener reports this row's index.
				final int position = i;
				// Every row view must contain linearLayout_card_info_item; otherwise this throws
				// NullPointerException.
				view.findViewById(R.id.linearLayout_card_info_item)
						.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										adapter.onItemClick(position);
									}
								});
			}
			detailsLayout.setVisibility(View.VISIBLE);
			detailsLayout.addView(linearLayout, detailsLayout.getChildCount());
		}
	}

	private void addTextSection(LayoutInflater inflater, String sectionTitle,
			String text) {
		// Null or empty text adds no notes section.
		if (text != null && text.length() > 0) {
			LinearLayout linearLayout = createSeparator(inflater);
			// set title
			TextView title = (TextView) linearLayout
					.findViewById(R.id.textView_card_separator);
			title.setTextColor(((EncounterDetailsDesign) getPresenter()).getPrimaryColor());
			title.getBackground().setColorFilter(
					((EncounterDetailsDesign) getPresenter()).getPrimaryColor(),
					PorterDuff.Mode.MULTIPLY);
			title.setText(sectionTitle);

			// create textView
			TextView textView = createTextView(inflater);
			textView.setText(text);
			// The horizontal padding is twice the 4 dp margin set in createTextView.
			textView.setPadding(2 * PADDING_DP, 0, 2 * PADDING_DP, 0);
			linearLayout.addView(textView);

			detailsLayout.setVisibility(View.VISIBLE);
			// Appended after the informations section, in both orientations as there.
			detailsLayout.addView(linearLayout, detailsLayout.getChildCount());
		}
	}

	

	private void loadBadge() {
		badge = encounter.getBadge();
	}

	/**
	 * Rebuilds infoAdapter from the encounter. Each field may hold several values separated by
	 * ";", and each value becomes its own row, in the order address, phone, mail, site, company,
	 * function. For example, tel "0601;0602" adds two PhoneItem rows.
	 */
	private void buildContactItems() {

		// Reset first so a refresh with all fields empty does not keep the previous adapter.
		infoAdapter = null;

		// prepare infos
		String address = encounter.getAddress();
		String tel = encounter.getPhone();
		String mail = encounter.getMail();
		String web = encounter.getSite();
		String entreprise = encounter.getCompany();
		String fonction = encounter.getFunction();

		// list precheck to avoid empty var
		if (!TextChecks.areAllEmpty(new String[] { address, tel,
				mail, web, entreprise, fonction })) {

			List items = new ArrayList();

			// add rows
			if (!TextChecks.areAllEmpty(new String[] { address })) {
				String[] addresses = address.split(";");
				// A value made only of separators, such as ";", splits to an empty array and adds
				// no row.
				if (addresses.length > 0) {
					for (String eachAddress : addresses)
						items.add(new AddressItem(getActivity(), eachAddress));
				}
			}
			if (!TextChecks.areAllEmpty(new String[] { tel })) {
				String[] tels = tel.split(";");
				if (tels.length > 0) {
					for (String eachTel : tels)
						items.add(new PhoneItem(getActivity(), eachTel));
				}
			}
			if (!TextChecks.areAllEmpty(new String[] { mail })) {
				String[] mails = mail.split(";");
				if (mails.length > 0) {
					for (String eachMail : mails)
						items.add(new MailItem(getActivity(), eachMail));
				}
			}
			if (!TextChecks.areAllEmpty(new String[] { web })) {
				String[] webs = web.split(";");
				if (webs.length > 0) {
					for (String eachWeb : webs)
						items.add(new SiteItem(getActivity(), eachWeb));
				}
			}
			if (!TextChecks.areAllEmpty(new String[] { entreprise })) {
				String[] companies = entreprise.split(";");
				if (companies.length > 0) {
					for (String eachCompany : companies)
						items.add(new CompanyItem(getActivity(), eachCompany));
				}
			}
			if (!TextChecks.areAllEmpty(new String[] { fonction })) {
				String[] fonctions = fonction.split(";");
				if (fonctions.length > 0) {
					for (String eachFonction : fonctions)
						items.add(new FunctionItem(getActivity(), eachFonction));
				}
			}
			infoAdapter = new InfoAdapter(getActivity(), items,
					VisitSettings.getInstance());

		}

	}

	/**
	 * The subtitle is set only when a date exists and is formatted in the device's default time
	 * zone.
	 */
	private void bindTitle() {
		
			final VisitSettings visitSettings = VisitSettings.getInstance();
			titleBlock.setDesign(visitSettings);
			titleBlock.setTitle(encounter.getName());
			if (encounter.getDate() != null)
				titleBlock.setSubtitle(DateUtils.format(encounter.getDate(),
						TimeZone.getDefault()));
	}

	/**
	 * Gives the notes text a 4 dp margin on all sides, full width and wrap-content height.
	 */
	private TextView createTextView(LayoutInflater inflater) {
		TextView view = new TextView(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(PADDING_DP, PADDING_DP, PADDING_DP, PADDING_DP);
		view.setLayoutParams(params);
		view.setTextColor(getActivity().getResources().getColor(
				R.color.semitransparent_dark));
		return view;
	}

	/**
	 * The separator is inflated without a parent, so its layout params are set here with 4 dp
	 * vertical margins.
	 */
	private LinearLayout createSeparator(LayoutInflater inflater) {
		LinearLayout separatorLayout = (LinearLayout) inflater.inflate(
				R.layout.card_separator, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, PADDING_DP, 0, PADDING_DP);
		separatorLayout.setLayoutParams(params);

		return separatorLayout;
	}
	

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Boolean.TRUE.equals treats a null flag as false, which leads to the "add to contacts"
		// item.
		if (Boolean.TRUE.equals(encounter.getMyCarte())) {
			MenuItem edit = menu.add(Menu.NONE, R.id.menu_edit, Menu.NONE, R.string.edit);
			// The dark and light icon variants are both passed to the host activity's
			// chooseByTheme, so the host must be a GEBaseActivity.
			edit.setIcon(((GEBaseActivity)getActivity()).chooseByTheme(R.drawable.ic_action_edit_holo_dark, R.drawable.ic_action_edit_holo_light));
			edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			MenuItem share = menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, R.string.share);
			share.setIcon(((GEBaseActivity)getActivity()).chooseByTheme(R.drawable.ic_action_share_holo_dark, R.drawable.ic_action_share_holo_light));
			share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
			MenuItem addToContacts = menu.add(Menu.NONE, R.id.menu_add_contacts, Menu.NONE, R.string.add_to_contacts);
			addToContacts.setIcon(((GEBaseActivity)getActivity()).chooseByTheme(R.drawable.ic_action_add_person_holo_dark, R.drawable.ic_action_add_person_holo_light));
			addToContacts.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three items added above; any other item goes to the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_add_contacts:
			addToContacts();
			break;
        case R.id.menu_edit:
        	openNetworkingEdit();
        	break;
        case R.id.menu_share:
        	shareBusinessCard();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void addToContacts() {
		if (encounter == null) {
			Timber.e(new RuntimeException(), "Cannot find encounter");
		} else {
			// The stored strings are passed unsplit, so values that hold several entries keep
			// their ";" separators.
			Intent intent = PushRegistrar.createContactIntent(encounter.getName(), encounter.getCompany(), encounter.getMail(), null, encounter.getPhone(), null,
					encounter.getAddress(), encounter.getFunction(), encounter.getSite(), null, encounter.getBadge());
			startActivity(intent);
		}
	}
	
	private void shareBusinessCard() {
		// Shares the QR bitmap together with a localized message; the bitmap is null when
		// bitmapRef is empty or cleared.
		PushRegistrar.shareImage(getActivity(), getString(R.string.business_card_share_message), bitmapRef == null ? null : bitmapRef.get());
	}
	
	private void openNetworkingEdit() {
		// Replaces the current content from the root under the "networking" tag, so the host must
		// be a GEMainActivity.
		Fragment f = NetworkingConnectionGlobalFragment.newInstance(true);
		((GEMainActivity) getActivity()).replaceFromRoot(f, "networking");
	}


	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Swaps in a fresh instance with the same arguments, so onAttach reads the orientation and
		// the encounter again and the new instance uses the layout for that orientation.
		Fragment f = newInstance(getArguments());
		((GEMainActivity) getActivity()).replaceFromRoot(f, "encounter_details");
					
	}
}
