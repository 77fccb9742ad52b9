/*
 * RecyclerView adapter that lists accounts. Each row shows a user name and a brand name, plus
 * optional images that Glide loads from URLs the API helper builds from a file id. Rows are
 * inflated from list_item_acc_chooser and bound through ButterKnife in ViewHolder. Clicks go to
 * the listener with this adapter's tag and the row position, so one listener can serve several
 * lists. The list is kept by reference, so callers that change it must notify the adapter.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.UnsupportedEncodingException;
import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cAccount;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cBrand;
import uk.co.ixnenex.hydraquip.processclasses.cChooseUser;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.util.cUtil;

public class cAccountChooserRecyclerViewAdapter extends RecyclerView.Adapter<cAccountChooserRecyclerViewAdapter.ViewHolder> {

    private static final String TAG = "cAccChooserRecAdptr";
    private final List<cAccount> mValues;
    private final iRecyclerViewListInteractionListener mListener;
    /**
     * Passed back unchanged in OnItemClick so a shared listener can tell which list was tapped.
     */
    private final int mintTAG;

    public cAccountChooserRecyclerViewAdapter(int intTag, List<cAccount> items, iRecyclerViewListInteractionListener listener) {
        mintTAG = intTag;
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_acc_chooser, parent, false);

            return new ViewHolder(view);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateViewHolder", parent.getContext(), ex);
            // On failure a holder around a blank View is returned; its bound fields stay null, and
            // the exception that onBindViewHolder then meets is caught there.
            return new ViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            cAccount oAccount = mValues.get(position);

            if (oAccount != null) {
                final cChooseUser oUser = oAccount.getUser();

                holder.acc_chooser_item_lbl_user.setText(oUser.getName());

                // A file id of 0 or less means no image; INVISIBLE rather than GONE keeps the
                // image's space so the rows stay aligned.
                if (oUser.getFAID() > 0) {

                    holder.acc_chooser_item_img_user.setVisibility(View.VISIBLE);
                    mLoadImage(holder.acc_chooser_item_img_user, oUser.getFAID(), true);
                } else {

                    holder.acc_chooser_item_img_user.setVisibility(View.INVISIBLE);
                }

                cBrand oBrand = oAccount.getBrand();

                holder.acc_chooser_item_lbl_brand.setText(oBrand.getName());

                if (oBrand.getFAID() > 0) {

                    holder.acc_chooser_item_img_brand.setVisibility(View.VISIBLE);
                    mLoadImage(holder.acc_chooser_item_img_brand, oBrand.getFAID(), false);
                } else {

                    holder.acc_chooser_item_img_brand.setVisibility(View.INVISIBLE);
                }
            }
            // Only the last row gets a 24dp bottom margin, converted to pixels for the current
            // density.
            if (position == mValues.size() - 1) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams)holder.vCardView.getLayoutParams();
                layoutParams.bottomMargin = (int)cUtil.convertDpToPixel(24, holder.vCardView.getContext());
                holder.vCardView.setLayoutParams(layoutParams);
            }
        } catch (Exception ex) {
            // When binding failed the label may be null, so its context is used for logging only
            // if it exists.
            if (holder.acc_chooser_item_lbl_user != null) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onBindViewHolder", holder.acc_chooser_item_lbl_user.getContext(), ex);
            } else {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mValues != null) ? mValues.size() : 0;
    }

    /**
     * Returns without loading when the id is not positive or the URL is empty. User images are
     * circle-cropped and brand images are not. UnsupportedEncodingException propagates to
     * onBindViewHolder's catch.
     */
    private void mLoadImage(AppCompatImageView imgView, int intFAID, boolean blnCircular) throws UnsupportedEncodingException {

        final Context oContext = imgView.getContext();
        String strImageURL = "";

        if (intFAID > 0) {
            cAPIHelper oAPiHelper = cAPIHelper.getInstance(oContext);
            strImageURL = oAPiHelper.GetAnonymousImageDownloadURL(intFAID, oContext);
        }

        if ((!TextUtils.isEmpty(strImageURL))) {
            if (blnCircular) {
               Glide
                       .with(oContext)
                       .load(strImageURL)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imgView);
            } else {
                Glide
                        .with(oContext)
                        .load(strImageURL)
                        .into(imgView);
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.acc_chooser_item_lbl_user)
        AppCompatTextView acc_chooser_item_lbl_user;
        @BindView(R.id.acc_chooser_item_img_user)
        AppCompatImageView acc_chooser_item_img_user;
        @BindView(R.id.acc_chooser_item_lbl_brand)
        AppCompatTextView acc_chooser_item_lbl_brand;
        @BindView(R.id.acc_chooser_item_img_brand)
        AppCompatImageView acc_chooser_item_img_brand;

        public CardView vCardView;

        public ViewHolder(View view) {
            super(view);
            try {
                ButterKnife.bind(this, view);
                view.setOnClickListener(this);
                // The row layout's root must be a CardView; otherwise the cast throws, the failure
                // is logged and vCardView stays null.
                vCardView = (CardView) view;
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ViewHolder", view.getContext(), ex);
            }
        }

        @Override
        public void onClick(View oView) {
            try {

                if (null != mListener) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                    // being removed, and the listener receives it unchanged.
                    mListener.OnItemClick(mintTAG, getAdapterPosition());
                }
            } catch (Exception ex) {

                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onClick", oView.getContext(), ex);
            }
        }
    }

    public interface iRecyclerViewListInteractionListener {
        void OnItemClick(int intTag, int intPosition);
    }
}
