/*
 * Builds a searchable picker out of a text field, a count label and a progress bar, and loads its
 * options page by page from a remote API. SetupInputView must run first: it inflates the views,
 * stores credentials and type, attaches the filter adapter and sends the first request. Typing is
 * debounced by 500 ms and then starts a fresh search. The adapter reports reaching its last row to
 * the listener, and LoadNextPage appends the next page from the stored offset. The layout and the
 * adapter share one results list, so clicks, paging and filtering all act on the same rows.
 * Selections, errors and auth failures reach the caller through iCustomPickerLayoutListener.
 */
package uk.co.ixnenex.sdk.widget.custompicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.DAO.cCustomPickerResult;
import uk.co.ixnenex.sdk.api.DTO.cCustomPickerResultResponse;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.api.service.iAPIService;

public class cCustomPickerLayout extends LinearLayoutCompat {
    private static final String TAG = "cCustomPickerLyt";

    //time when text change triggers api request
    private static final int kTEXT_WATCHER_RUNNABLE_TIMER = 500;

    //amount of results per page in paging
    private static final int kRESULTS_MAX_COUNT = 50;

    //handler for keyboard CHANGING defined
    //start request process timer
    private final Handler moTextWatchHandler;

    /**
     * Used by SetupInputView to inflate the picker's child layout.
     */
    private final LayoutInflater mInflater;

    private AutoCompleteTextView wgt_custom_picker_txt_search;
    private AppCompatTextView wgt_custom_picker_lbl_desc;
    private ProgressBar wgt_custom_picker_progress;
    /**
     * Receives selections, auth failures and every caught exception; when it is null, exceptions
     * only print their stack trace.
     */
    private iCustomPickerLayoutListener moListener;

    //currently selected result
    private cCustomPickerResult moSelectedResult;

    //place results list
    private ArrayList<cCustomPickerResult> marrResults;
    /**
     * Holds the same list object as marrResults, so the filter's in-place clear and refill change
     * what marrResults.get(position) returns in the click handler.
     */
    private cCustomPickerFilterAdapter moAdapter;

    /**
     * Its getEnumID() is sent with each request, so it must be set before the first one.
     */
    private eCustomPickerTypeEnumerator menumCPType;
    /**
     * False until AllowEditing(true); while false, an item click only closes the dropdown.
     */
    private boolean blnAllowEditing;
    /**
     * A value above zero together with a non-empty mstrAuthKey selects the key-based request
     * overloads.
     */
    private int mintUSID;
    private String mstrAuthKey;

    private String mstrUsername;
    /**
     * Holds the hash returned by cAPIHelper.GetPasswordHash, not the password passed in.
     */
    private String mstrPassword;
    /**
     * Above zero, it adds a context argument to requests; SetCustomPickerType sets it to -1 for
     * non-dataset types.
     */
    private int mintContextID;

    //paging
    private int mintOffset;
    /**
     * Total reported by the server; LoadNextPage compares it with mintOffset to decide whether
     * more pages remain.
     */
    private int mintResultCount;
    /**
     * Last search sent, repeated by LoadNextPage so that appended pages match the first one.
     */
    private String mstrSearchText;

    public cCustomPickerLayout(Context context) {
        this(context, null);
    }

    public cCustomPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.cCustomPickerLayout,
                0, 0);

        // The styled attributes are recycled without any value being read.
        a.recycle();

        setOrientation(LinearLayoutCompat.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Bound to the main looper so the debounced search runs on the UI thread, where it reads
        // the text field.
        moTextWatchHandler = new Handler(Looper.getMainLooper());
    }

    //setup input view
    public void SetupInputView(int intUSID, String strAuthKey, String strUsername, String strPassword, eCustomPickerTypeEnumerator menumCPType, int intContextID, iCustomPickerLayoutListener moListener) {
        // Call once before AllowEditing, LoadNextPage, setSelectedResult or SetCustomPickerType,
        // since they use the widgets, adapter and type set up here; each further call adds another
        // inflated child layout.
        this.moListener = moListener;
        this.menumCPType = menumCPType;
        this.mintContextID = intContextID;
        this.mintUSID = intUSID;
        this.mstrAuthKey = strAuthKey;
        this.mstrUsername = strUsername;
        this.mstrPassword = cAPIHelper.GetPasswordHash(strPassword, getContext());

        View moView = mInflater.inflate(R.layout.custom_picker_layout, null);
        addView(moView);

        wgt_custom_picker_txt_search = moView.findViewById(R.id.wgt_custom_picker_txt_search);
        wgt_custom_picker_lbl_desc = moView.findViewById(R.id.wgt_custom_picker_lbl_desc);
        wgt_custom_picker_progress = moView.findViewById(R.id.wgt_custom_picker_progress);
        marrResults = new ArrayList<>();
        // Handing marrResults to the adapter is what makes the layout and the adapter share one
        // list.
        moAdapter = new cCustomPickerFilterAdapter(getContext(), marrResults, this.moListener);
        wgt_custom_picker_txt_search.setAdapter(moAdapter);
        wgt_custom_picker_txt_search.setThreshold(0);
        // First load: a null search is sent as "" and starts at offset 0.
        API_GetCustomerPickerResults(null, false);
        wgt_custom_picker_txt_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    wgt_custom_picker_txt_search.dismissDropDown();
                    if (blnAllowEditing) {
                        // Indexes the shared list, which holds the filtered rows, so the position
                        // matches the row that was clicked.
                        moSelectedResult = marrResults.get(position);
                        //display Code, else Label, else Value
                        if (!TextUtils.isEmpty(moSelectedResult.Code)) {
                            // Setting the text also fires the TextWatcher, so a search for the
                            // shown text is scheduled 500 ms later.
                            wgt_custom_picker_txt_search.setText(moSelectedResult.Code);
                        } else if (!TextUtils.isEmpty(moSelectedResult.Label)) {
                            wgt_custom_picker_txt_search.setText(moSelectedResult.Label);
                        } else {
                            wgt_custom_picker_txt_search.setText(moSelectedResult.Value);
                        }

                        if (cCustomPickerLayout.this.moListener != null) {
                            cCustomPickerLayout.this.moListener.OnCustomPickerWidgetSelected(moSelectedResult);
                        }
                    }
                } catch (Exception ex) {
                    if (cCustomPickerLayout.this.moListener != null) {
                        cCustomPickerLayout.this.moListener.OnCustomPickerWidgetException(TAG + ".txtSearch.OnItemSelected", ex);
                    } else {
                        ex.printStackTrace();
                    }
                }
            }
        });
        wgt_custom_picker_txt_search.setOnTouchListener((v, event) -> {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Opens the dropdown on touch-down even when nothing was typed, but only when
                    // there are rows to show.
                    if (!wgt_custom_picker_txt_search.isPopupShowing()) {
                        if (moAdapter != null && moAdapter.getCount() > 0) {
                            wgt_custom_picker_txt_search.showDropDown();
                        }
                    }
                }
            } catch (Exception ex) {
                if (this.moListener != null) {
                    this.moListener.OnCustomPickerWidgetException("txtSearch.setOnTouchListener", ex);
                } else {
                    ex.printStackTrace();
                }
            }
            // Returning false lets the field go on handling the touch itself, for focus and the
            // cursor.
            return false;
        });
        wgt_custom_picker_txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {

                try {
                    if (moTextWatchHandler != null) {
                        // Debounce: each change cancels the pending search and starts a new 500 ms
                        // wait, so typing "a", "b", "c" within half a second sends one request for
                        // "abc".
                        moTextWatchHandler.removeCallbacks(moPlaceAPIRequestRunnable);
                        moTextWatchHandler.postDelayed(moPlaceAPIRequestRunnable, kTEXT_WATCHER_RUNNABLE_TIMER);
                    }
                } catch (Exception ex) {
                    if (cCustomPickerLayout.this.moListener != null) {
                        cCustomPickerLayout.this.moListener.OnCustomPickerWidgetException(TAG + ".txtSearch.onTextChanged", ex);
                    } else {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void AllowEditing(boolean blnAllow) {
        this.blnAllowEditing = blnAllow;
        this.wgt_custom_picker_txt_search.setEnabled(this.blnAllowEditing);
    }

    public void LoadNextPage() {
        // With offset 50 and total 120 another page loads; at 120 of 120 nothing is sent. An
        // offset of zero always passes, and the request then starts from 0.
        if (mintOffset <= 0 || mintOffset < mintResultCount) {
            API_GetCustomerPickerResults(mstrSearchText, true);
        }
    }

    //set selected result, show its name as hint and search by its code
    public void setSelectedResult(cCustomPickerResult moResult) {
        if (moResult != null) {
            moSelectedResult = moResult;
            // Paging restarts, so the next successful response sets a fresh offset and total.
            mResetOffsetResultCount();
            mstrSearchText = moSelectedResult.Code;
            wgt_custom_picker_txt_search.setHint(moSelectedResult.getName());
            // The hint shows the name, while the request searches by code.
            API_GetCustomerPickerResults(moSelectedResult.Code, false);
        }
    }

    public void SetCustomPickerType(eCustomPickerTypeEnumerator menumType, int intContextID) {
        this.menumCPType = menumType;
        if (menumType == eCustomPickerTypeEnumerator.DATASET) {
            // The type and ID are stored before the check, so when the exception is thrown they
            // are already set and no request is sent.
            this.mintContextID = intContextID;
            if (intContextID <= 0) {
                throw new IllegalArgumentException("Dataset custom picker type requires FOID as ContextID");
            }
        } else {
            this.mintContextID = -1;
        }
        mResetOffsetResultCount();
        // A new type loads its first page with an empty search.
        API_GetCustomerPickerResults("", false);
    }

    //fires the API request with the current search text once typing pauses
    private final Runnable moPlaceAPIRequestRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (wgt_custom_picker_txt_search != null && wgt_custom_picker_txt_search.getText() != null) {
                    // The trimmed text is stored so that LoadNextPage repeats this same search.
                    mstrSearchText = wgt_custom_picker_txt_search.getText().toString().trim();
                    API_GetCustomerPickerResults(mstrSearchText, false);
                }
            } catch (Exception ex) {
                if (moListener != null) {
                    moListener.OnCustomPickerWidgetException(TAG + ".moPlaceAPIRequestRunnable", ex);
                } else {
                    ex.printStackTrace();
                }
            }
        }
    };

    //download results based on current selected input parametars
    private void API_GetCustomerPickerResults(String strSearch, boolean blnNextPage) {
        try {
            // Hidden again in onResponse, in onFailure, or in the catch below when building the
            // call fails.
            wgt_custom_picker_progress.setVisibility(VISIBLE);

            // Only page requests use the stored offset; any other request starts at 0.
            Call<Object> moPickerResponse = mPlaceRequest(mintUSID, mstrAuthKey, mstrUsername, mstrPassword, menumCPType.getEnumID(), mintContextID, strSearch, blnNextPage ? mintOffset : 0);
            moPickerResponse.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    try {
                        wgt_custom_picker_progress.setVisibility(INVISIBLE);
                        if (response.isSuccessful() && response.body() != null) {
                            // The body arrives as a plain Object, so Gson turns it back into JSON
                            // for cCustomPickerResultResponse.fromJson to parse.
                            String strResponse = new Gson().toJson(response.body());
                            if (!TextUtils.isEmpty(strResponse)) {
                                cCustomPickerResultResponse moResponse = cCustomPickerResultResponse.fromJson(strResponse);
                                // On an auth failure only the listener is told; the list and the
                                // paging state are left unchanged.
                                if (moResponse.IsAuthFailure()) {
                                    if (moListener != null) {
                                        moListener.OnCustomPickerWidgetAuthFailure();
                                    }
                                } else if (moResponse.IsSuccessful()) {
                                    if (blnNextPage) {
                                        //append if next page request for load more in paging
                                        marrResults.addAll(moResponse.getResults());
                                    } else {
                                        // A fresh search swaps in the response's list; UpdateList
                                        // below points the adapter at it, so layout and adapter
                                        // share one object again.
                                        marrResults = moResponse.getResults();
                                    }
                                    moAdapter.UpdateList(marrResults);
                                    moAdapter.notifyDataSetChanged();
                                    // The offset becomes the number of rows now loaded: a first
                                    // page of 50 gives 50, and a second appended page gives 100.
                                    mintOffset = moAdapter.getCount();
                                    mintResultCount = moResponse.getResultCount();
                                    // Shows loaded rows over the server total, for example
                                    // "50/120".
                                    wgt_custom_picker_lbl_desc.setText(marrResults.size() + "/" + moResponse.getResultCount());

                                    if (blnNextPage && wgt_custom_picker_txt_search.isPopupShowing()) {
                                        //restart popup showing
                                        if (TextUtils.isEmpty(wgt_custom_picker_txt_search.getText().toString())) {
                                            // With an empty search field and the dropdown open, it
                                            // is shown again 150 ms later.
                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                wgt_custom_picker_txt_search.showDropDown();
                                            }, 150);
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(moResponse.getErrorMessage())) {
                                        // Thrown into the catch below, so API errors reach the
                                        // listener through the same exception callback as network
                                        // errors.
                                        throw new Exception("API returned error: " + moResponse.getErrorMessage());
                                    } else {
                                        throw new Exception("Results parsing failed");
                                    }
                                }
                            } else {
                                String strMsg = "Unable to download results.";
                                if (response.errorBody() != null) {
                                    String strErr = response.errorBody().string();
                                    if (!TextUtils.isEmpty(strErr)) {
                                        strMsg += " " + strErr;
                                    }
                                }
                                // A successful response that serialises to an empty string counts
                                // as a failure, with any error body added to the message.
                                throw new Exception(strMsg);
                            }
                        } else {
                            throw new Exception("Download request failed.");
                        }
                    } catch (Exception ex) {
                        if (moListener != null) {
                            moListener.OnCustomPickerWidgetException(TAG + ".mPlaceRequest.onResponse", ex);
                        } else {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    try {
                        wgt_custom_picker_progress.setVisibility(INVISIBLE);
                        if (moListener != null) {
                            // Network or conversion failures are wrapped in an Exception so they
                            // use the same listener callback.
                            moListener.OnCustomPickerWidgetException(TAG + ".mPlaceRequest.onFailure", new Exception(t));
                        }
                    } catch (Exception ex) {
                        if (moListener != null) {
                            moListener.OnCustomPickerWidgetException(TAG + ".mPlaceRequest.onFailure", ex);
                        } else {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            // Catches errors raised while building the call, such as missing credentials from
            // mPlaceRequest.
            wgt_custom_picker_progress.setVisibility(INVISIBLE);
            if (moListener != null) {
                moListener.OnCustomPickerWidgetException(TAG + ".API_GetCustomerPickerResults", ex);
            } else {
                ex.printStackTrace();
            }
        }
    }

    //send request to download place results based on current filter criteria
    private Call<Object> mPlaceRequest(int mintUSID, String mstrAuthKey, String mstrUsername, String mstrPassword, int intCPTypeID, int intContext, String strSearch, int offset) {
        // Key-based auth is used when the user ID is above zero and the key is non-empty;
        // otherwise the username and hash are used, and with neither the method throws. A context
        // above zero selects the overloads that take it, and a null or empty search is sent as "".
        iAPIService moAPIService = cAPIHelper.getAPIService(getContext());
        if (mintUSID > 0 && !TextUtils.isEmpty(mstrAuthKey)) {
            if (intContext > 0) {
                //dataset contextID param
                if (!TextUtils.isEmpty(strSearch)) {
                    return moAPIService.GetCustomPicker(mintUSID, mstrAuthKey, intCPTypeID, intContext, strSearch, offset, kRESULTS_MAX_COUNT);
                } else {
                    return moAPIService.GetCustomPicker(mintUSID, mstrAuthKey, intCPTypeID, intContext, "", offset, kRESULTS_MAX_COUNT);
                }
            } else {
                if (!TextUtils.isEmpty(strSearch)) {
                    return moAPIService.GetCustomPicker(mintUSID, mstrAuthKey, intCPTypeID, strSearch, offset, kRESULTS_MAX_COUNT);
                } else {
                    return moAPIService.GetCustomPicker(mintUSID, mstrAuthKey, intCPTypeID, "", offset, kRESULTS_MAX_COUNT);
                }
            }
        } else {
            if (!TextUtils.isEmpty(mstrUsername) && !TextUtils.isEmpty(mstrPassword)) {
                if (intContext > 0) {
                    //dataset contextID param
                    if (!TextUtils.isEmpty(strSearch)) {
                        return moAPIService.GetCustomPicker(mstrUsername, mstrPassword, intCPTypeID, intContext, strSearch, offset, kRESULTS_MAX_COUNT);
                    } else {
                        // The only overload that sends no search, offset or page size, so a
                        // next-page request on this path carries no offset.
                        return moAPIService.GetCustomPicker(mstrUsername, mstrPassword, intCPTypeID, intContext);
                    }
                } else {
                    if (!TextUtils.isEmpty(strSearch)) {
                        return moAPIService.GetCustomPicker(mstrUsername, mstrPassword, intCPTypeID, strSearch, offset, kRESULTS_MAX_COUNT);
                    } else {
                        return moAPIService.GetCustomPicker(mstrUsername, mstrPassword, intCPTypeID, "", offset, kRESULTS_MAX_COUNT);
                    }
                }
            } else {
                // Caught by API_GetCustomerPickerResults, which hides the progress bar and reports
                // the error.
                throw new IllegalArgumentException("Unable to download results. Expected arguments missing.");
            }
        }
    }

    /**
     * Called before each new search, so a later LoadNextPage sees an offset of 0 until a response
     * arrives.
     */
    private void mResetOffsetResultCount() {
        mintOffset = 0;
        mintResultCount = 0;
    }
}
