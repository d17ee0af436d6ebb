/*
 * Collects a smoker's consumption settings through a six-step vertical stepper form: pack price
 * with currency, cigarettes per pack, cigarettes per day, time per cigarette, quit date and quit
 * time. onCreate builds the form, which gets each step's widget from createStepContentView, colors
 * everything from the user's palette, then loadFromDatabase fills the widgets from the shared
 * CigData. Text watchers and the date and time picker fragments mark the active step completed or
 * uncompleted. When the form calls sendData, save parses the fields, updates CigData, preferences
 * and the "cigp" table row, then goes on to the main activity or finishes. The picker fragments
 * read and write the activity's dateQuitDate, so loadFromDatabase must seed it before a picker
 * opens.
 */
package org.lanririx.breathe.setup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import ernestoyaquello.com.verticalstepperform.VerticalStepperFormLayout;
import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.CigDataAT;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;

/**
 * Implements VerticalStepperForm so the stepper library can call back into createStepContentView,
 * onStepOpening and sendData.
 */
public class ConsumeActivity extends AppCompatActivity implements VerticalStepperForm {

    private EditText pricePerSchachtel;
    private EditText cigsPerSchachtel;
    private EditText cigsPerDay;
    private EditText timePerCig;
    private TextView quitDate;
    private TextView quitTime;
    /**
     * The quit moment being edited; seeded in loadFromDatabase and changed by the picker
     * fragments, while save rebuilds the date from the quitDate and quitTime label texts instead.
     */
    private Date dateQuitDate;

    private VerticalStepperFormLayout verticalStepperForm;
    private int colorPrimary;
    private int stepTitleTextColor;
    private int abortButtonTextColor;
    private EditText email;
    /**
     * Filled from R.array.waehrungsarray in createPriceView; save stores its selected item under
     * the "waehr" column.
     */
    private AppCompatSpinner waehrungsspinner;

    /**
     * Assigned near the end of onCreate; the abort button's listener reads it only on click, after
     * onCreate has returned.
     */
    private SharedPreferences settings;

    /**
     * Builds the target class name by appending ".MainActivity" to the main activity's package
     * name and loading it by reflection, then finishes this activity so Back does not return here.
     */
    public void startMainActivity()
    {

        Intent iProfile = null;
        try {

            String pkg = DataModule.getInstance().getMainActivity().getApplicationContext().getPackageName();
            String strA = pkg + ".MainActivity";

            iProfile = new Intent(ConsumeActivity.this, Class.forName(strA));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        }
        startActivity(iProfile);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumelayout);

        // Step order here must match the cases in createStepContentView and the subtitle indices
        // below, since the form pairs them by position.
        String[] mySteps = {
                getText(R.string.pref_preisschachtel).toString(),
                getText(R.string.pref_zigschachtel).toString(),
                getText(R.string.pref_zigday).toString(),
                getText(R.string.pref_timezig).toString(),
                getText(R.string.pref_prefdate).toString(),
                getText(R.string.pref_preftime).toString()};

        String[] subtitles = new String[6];
        subtitles[0] = getText(R.string.pref_preisschachtels).toString();
        subtitles[1] = getText(R.string.pref_zigschachtels).toString();
        subtitles[2] = getText(R.string.pref_zigdays).toString();
        subtitles[3] = getText(R.string.pref_timezigs).toString();
        subtitles[4] = getText(R.string.pref_prefdates).toString();
        subtitles[5] = getText(R.string.pref_preftimes).toString();

        // Theme-derived defaults; each one may be replaced below by a palette swatch.
        colorPrimary = ColorUtils.darker(ColorUtils.getColorDark(this), 1.5f);
        int colorPrimaryDark = ColorUtils.darker(ColorUtils.getColorDark(this), 1.2f);

        int backColor = ContextCompat.getColor(this, R.color.blockbright);
        int footerColor = ColorUtils.darker(ContextCompat.getColor(this, R.color.blockbright), 0.75f);
        stepTitleTextColor = ContextCompat.getColor(this, R.color.verylightGray);
        int circleTextColor = ContextCompat.getColor(this, R.color.verylightGray);
        int subtitleTextColor = ContextCompat.getColor(this, R.color.lightGray);
        int abortButtonColor = ContextCompat.getColor(this, R.color.red_BASE);
        int lineColor = ColorUtils.darker(ColorUtils.getColorDark(this), 1.5f);

        abortButtonTextColor = ContextCompat.getColor(this, R.color.white);

        ColorUtils.darker(ColorUtils.getColorDark(this), 0.75f);

        // Each swatch can be missing, so every override is guarded on its own and the defaults
        // above remain for absent swatches.
        Palette palette = DataModule.getInstance().getUser().getPalette();
        if (palette != null) {
            // The muted swatch drives the background, the footer (darkened by the same 0.75 factor
            // as the default), and the title and subtitle text colors.
            Palette.Swatch swatch = palette.getMutedSwatch();
            if (swatch != null) {
                backColor = swatch.getRgb();
                footerColor = ColorUtils.darker(swatch.getRgb(), 0.75f);
                stepTitleTextColor = swatch.getTitleTextColor();
                subtitleTextColor = swatch.getBodyTextColor();
            }

            swatch = palette.getDarkMutedSwatch();
            if (swatch != null) {
                swatch.getRgb();
            }

            // The light muted swatch colors the abort button and its text.
            swatch = palette.getLightMutedSwatch();
            if (swatch != null) {
                abortButtonColor = swatch.getRgb();
                abortButtonTextColor = swatch.getTitleTextColor();
            }

            // The vibrant swatch supplies the primary, line, primary-dark and step-number colors.
            swatch = palette.getVibrantSwatch();
            if (swatch != null) {
                colorPrimary = swatch.getRgb();
                lineColor = swatch.getRgb();
                colorPrimaryDark = swatch.getTitleTextColor();
                circleTextColor = swatch.getTitleTextColor();
            }
        }

        // Both backgrounds fade from white to the chosen colors.
        Utils.animateViewColor(this, findViewById(R.id.linbase), ContextCompat.getColor(this, R.color.white), backColor);
        Utils.animateViewColor(this, findViewById(R.id.pagerback), ContextCompat.getColor(this, R.color.white), footerColor);

        TextView tw = (TextView) findViewById(R.id.title);
        // setTextSize without a unit uses scaled pixels, so the title is 32sp in the bold asset
        // font.
        Typeface font = Typeface.createFromAsset(getAssets(), "Nawabiat.ttf");

        tw.setTypeface(font, Typeface.BOLD);
        tw.setTextSize(32);
        TextView twt = (TextView) findViewById(R.id.customizeinfotext);
        tw.setTextColor(stepTitleTextColor);
        twt.setTextColor(stepTitleTextColor);
        verticalStepperForm = (VerticalStepperFormLayout) findViewById(R.id.vertical_stepper_form);
        // loadFromDatabase dereferences the step widgets, so it has to run after init, which is
        // where the form obtains its step views from createStepContentView.
        VerticalStepperFormLayout.Builder.newInstance(verticalStepperForm, mySteps, this, this)
                .stepTitleTextColor(stepTitleTextColor)
                .stepSubtitleTextColor(subtitleTextColor)
                .setVerticalLineColor(lineColor)
                .stepNumberTextColor(circleTextColor)
                .buttonTextColor(circleTextColor)
                .primaryColor(colorPrimary)
                .errorMessageTextColor(ContextCompat.getColor(this, R.color.lightRed))
                .stepsSubtitles(subtitles)
                .primaryDarkColor(colorPrimaryDark)
                .displayBottomNavigation(false)
                .init();

        // The tint and text color apply only when the inflated button is an AppCompatButton; the
        // label and listener apply in any case.
        Button buttonab = (Button) findViewById(R.id.email_sign_in_button);
        if (buttonab instanceof AppCompatButton) {
            ((AppCompatButton) buttonab).setSupportBackgroundTintList(ColorStateList.valueOf(abortButtonColor));
            ((AppCompatButton) buttonab).setTextColor(abortButtonTextColor);
        }

        // The "fromWelcome" extra decides the button's label and behaviour: from the welcome flow
        // it skips this screen, otherwise it acts as a plain back button.
        if ((getIntent().getExtras().getBoolean("fromWelcome", false)))
            buttonab.setText(getText(R.string.spaeaeter2));
        else
            buttonab.setText(getText(R.string.zurueck));

        // When coming from the welcome flow, the skip is recorded as "consumeActivitySkipped"
        // before moving to the main activity; otherwise the activity just finishes and nothing is
        // saved.
        buttonab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((getIntent().getExtras().getBoolean("fromWelcome", false)))
                    settings.edit().putBoolean("consumeActivitySkipped", true).commit();
                if (!(getIntent().getExtras().getBoolean("fromWelcome", false))) {
                    finish();
                } else {
                    startMainActivity();
                }
            }
        });

        // Mode 0 is MODE_PRIVATE; save opens the same "WutPreferences" file.
        this.settings = getSharedPreferences("WutPreferences", 0);

        loadFromDatabase();
    }

    /**
     * Opens CustomizeActivity flagged "fromConsume" and finishes this one, so the two screens do
     * not stack.
     */
    private void startCustomizeActivity() {
        Bundle b = new Bundle();
        b.putBoolean("fromConsume", true);

        Intent i = new Intent(ConsumeActivity.this, CustomizeActivity.class);
        i.putExtras(b);
        startActivity(i);
        finish();
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View createStepContentView(int stepNumber) {
        // Returns null for any step number outside 0 to 5.
        View view = null;
        switch (stepNumber) {
            case 0:
                view = createPriceView();
                break;
            case 1:
                view = createCigsPerSchachtel();
                break;
            case 2:
                view = createCigsPerDay();
                break;
            case 3:
                view = createTimePerCig();
                break;
            case 4:
                view = createQuitDate();
                break;
            case 5:
                view = createQuitTime();
                break;
        }
        return view;
    }

    /**
     * The pattern always gives two decimals and at least one integer digit, e.g. 4.8 becomes
     * "4.80" and 0.5 becomes "0.50". It uses the default locale's decimal separator, so a comma
     * can appear; the watcher and save both turn commas into dots before parsing.
     */
    DecimalFormat twoDForm = new DecimalFormat("#0.00");

    private void loadFromDatabase() {
        CigData cd = DataModule.getInstance().getCigData();

        // Falls back to the current time when no quit date is stored, so the pickers always have a
        // date to start from.
        dateQuitDate = cd.getDate() != null ? cd.getDate() : new Date();

        if (dateQuitDate != null) {
            try {


                // The formatted date is split on spaces: the first token fills the date label, the
                // second the time label, and when the language is not German a third token, if
                // present, is appended to the time after a space (for example an AM/PM marker).
                String strd[] = Evaluator.df().format(dateQuitDate).trim().split(" ");
                quitDate.setText(strd[0]);
                quitTime.setText(strd[1]);

                Locale l = Locale.getDefault();
                if (!l.getLanguage().equals("de"))
                    if (!strd[1].contains("AM") || !strd[1].contains("PM"))
                        if (strd.length > 2)
                            quitTime.setText(quitTime.getText() + " " + strd[2]);
            } catch (Exception ex) {
                // A formatting or split failure is only logged, and the date and time labels may
                // stay empty.
                Log.e("prefs", ex.toString());
            }
        }

        // The cast relies on createPriceView having installed an ArrayAdapter of CharSequence.
        ArrayAdapter<CharSequence> wadapter = (ArrayAdapter<CharSequence>) waehrungsspinner.getAdapter();

        cigsPerDay.setText("" + cd.getConsumption());
        try {
            // getPosition returns -1 when the stored currency is not in the array; any exception
            // from the selection is ignored and the spinner keeps its current item.
            waehrungsspinner.setSelection(wadapter.getPosition(cd.waehrung));
        } catch (Exception iex) {
        }
        pricePerSchachtel.setText("" + twoDForm.format(cd.getPrice()));
        cigsPerSchachtel.setText("" + cd.getCigCount());

        // The stored int is shown unformatted, matching the Integer.parseInt that save applies to
        // this field.
        timePerCig.setText("" + cd.timepercig);
    }

    /**
     * Every step is marked complete as it opens, so pre-filled values count as valid until a
     * watcher or picker reports otherwise.
     */
    @Override
    public void onStepOpening(int stepNumber) {
        verticalStepperForm.setActiveStepAsCompleted();
    }

    /**
     * Step 1 widget; save parses its text with Integer.parseInt.
     */
    private View createCigsPerSchachtel() {

        cigsPerSchachtel = new EditText(this);

        cigsPerSchachtel.getBackground().mutate().setColorFilter(getResources().getColor(R.color.lightGray), PorterDuff.Mode.SRC_ATOP);
        cigsPerSchachtel.setTextColor(getResources().getColor(R.color.lightGray));

        cigsPerSchachtel.setSingleLine(true);
        // The numeric keyboard allows a minus sign, but the watcher rejects any value at or below
        // zero.
        cigsPerSchachtel.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        addEditTextListeners(cigsPerSchachtel);

        // These tint and text-color calls run last, so stepTitleTextColor replaces the lightGray
        // set above.
        cigsPerSchachtel.getBackground().mutate().setColorFilter(stepTitleTextColor, PorterDuff.Mode.SRC_ATOP);
        cigsPerSchachtel.setTextColor(stepTitleTextColor);

        setCursorDrawableColor(cigsPerSchachtel, stepTitleTextColor);
        return cigsPerSchachtel;
    }

    private View createCigsPerDay() {
        cigsPerDay = new EditText(this);

        cigsPerDay.getBackground().mutate().setColorFilter(getResources().getColor(R.color.lightGray), PorterDuff.Mode.SRC_ATOP);
        cigsPerDay.setTextColor(getResources().getColor(R.color.lightGray));

        cigsPerDay.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        cigsPerDay.setSingleLine(true);
        addEditTextListeners(cigsPerDay);

        cigsPerDay.getBackground().mutate().setColorFilter(stepTitleTextColor, PorterDuff.Mode.SRC_ATOP);
        cigsPerDay.setTextColor(stepTitleTextColor);

        setCursorDrawableColor(cigsPerDay, stepTitleTextColor);
        return cigsPerDay;
    }

    private View createTimePerCig() {
        timePerCig = new EditText(this);

        timePerCig.getBackground().mutate().setColorFilter(getResources().getColor(R.color.lightGray), PorterDuff.Mode.SRC_ATOP);
        timePerCig.setTextColor(getResources().getColor(R.color.lightGray));

        timePerCig.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        timePerCig.setSingleLine(true);

        timePerCig.getBackground().mutate().setColorFilter(stepTitleTextColor, PorterDuff.Mode.SRC_ATOP);
        timePerCig.setTextColor(stepTitleTextColor);

        setCursorDrawableColor(timePerCig, stepTitleTextColor);

        addEditTextListeners(timePerCig);

        return timePerCig;
    }

    // Tints the cursor via reflection on TextView internals; failures are ignored
    private void setCursorDrawableColor(EditText editText, int color)
    {
        // Works only where TextView has the private fields mCursorDrawableRes and mEditor and the
        // editor has mCursorDrawable; otherwise the catch leaves the default cursor.
        try {
            TextView.class.getDeclaredFields();
            Field fCursorDrawableRes = TextView.class
                    .getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            // The resource id of the cursor drawable currently used by this EditText.
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField(
                    "mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            // The editor field is replaced with a two-element array, each element a separately
            // loaded copy of the cursor drawable.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(
                    mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(
                    mCursorDrawableRes);
            // SRC_IN keeps each drawable's shape from its alpha but paints it entirely in the
            // given color.
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (final Throwable ignored) {
        }

    }

    /**
     * Inflated with a null parent, so the layout gets no parameters from a container; the form
     * attaches the returned view itself.
     */
    private View createPriceView() {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.step_price, null, false);
        waehrungsspinner = (AppCompatSpinner) view.findViewById(R.id.waehrungsspinner);
        Utils.tintWidget(waehrungsspinner, stepTitleTextColor);
        waehrungsspinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                                               View selectedItemView, int position, long id) {
                        // Recolors the spinner's displayed item, its first child, with
                        // colorPrimary; a missing child or a non-TextView is ignored.
                        try {
                            ((TextView) parentView.getChildAt(0)).setTextColor(colorPrimary);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {

                    }
                });
        // consumespinneritem styles the closed spinner; the dropdown rows use the platform layout
        // set next.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.waehrungsarray, R.layout.consumespinneritem);

// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        waehrungsspinner.setAdapter(adapter);
        pricePerSchachtel = (EditText) view.findViewById(R.id.pricePerSchachtel);

        pricePerSchachtel.getBackground().mutate().setColorFilter(stepTitleTextColor, PorterDuff.Mode.SRC_ATOP);
        pricePerSchachtel.setTextColor(stepTitleTextColor);
        setCursorDrawableColor(pricePerSchachtel, stepTitleTextColor);
        addEditTextListeners(pricePerSchachtel);
        return view;
    }

    /**
     * Uses the same layout as createQuitDate; inflating it separately gives each step its own
     * R.id.time view.
     */
    private View createQuitTime() {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.step_time_layout, null, false);

        // Tapping the label opens the time picker, handed this activity through setUp before show.
        quitTime = (TextView) view.findViewById(R.id.time);
        quitTime.setTextColor(stepTitleTextColor);
        quitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.setUp(ConsumeActivity.this);
                newFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });
        return view;
    }

    /**
     * Tapping the label opens the date picker, handed this activity through setUp before show.
     */
    private View createQuitDate() {
        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.step_time_layout, null, false);

        quitDate = (TextView) view.findViewById(R.id.time);
        quitDate.setTextColor(stepTitleTextColor);
        quitDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setUp(ConsumeActivity.this);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        return view;
    }

    /**
     * Validates the active step on every keystroke; it assumes the edited field belongs to the
     * step that is currently active.
     */
    private void addEditTextListeners(final EditText editText) {
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // An empty field fails the step with the goerssernull message.
                    if (charSequence == null || TextUtils.isEmpty(charSequence)) {
                        verticalStepperForm.setActiveStepAsUncompleted(getText(R.string.goerssernull).toString());
                    } else {
                        // The value must be a number greater than zero

                        try {
                            // Commas become dots so "4,80" parses as 4.8 and completes the step;
                            // "0" or "-3" parse but fail the check below, and text such as "1.2.3"
                            // throws and shows the parse-error message.
                            String parse = charSequence.toString().replaceAll(",", ".");
                            float ff = Float.parseFloat(parse);
                            if (ff <= 0.0) {
                                verticalStepperForm.setActiveStepAsUncompleted(getText(R.string.goerssernull).toString());
                            } else {
                                verticalStepperForm.setActiveStepAsCompleted();
                            }
                        } catch (Exception e) {
                            verticalStepperForm.setActiveStepAsUncompleted("Error parsing number. Please contact support! Sorry");

                        }

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * Called by the stepper form when the user confirms the last step.
     */
    @Override
    public void sendData() {
        save();
    }

    /**
     * Any exception aborts the remaining steps and shows the error toast, but values committed
     * before the failure, such as the price preference, stay written.
     */
    private void save() {
        try {
            SharedPreferences settings = getSharedPreferences("WutPreferences", 0);
            String priceText = pricePerSchachtel.getText().toString().replaceAll(",", ".");

            // Commas are replaced as in the text watcher, so the displayed "4,80" parses as 4.8.
            float ff = Float.parseFloat(priceText);

            settings.edit().putFloat("pricePerSchachtel", ff).commit();

            // The price given to CigData is the value read back from the preferences just
            // committed.
            float price = settings.getFloat("pricePerSchachtel", 4.80f);

            CigData cigData = DataModule.getInstance().getCigData();

            // All three count fields are parsed as integers, so decimal text throws here and lands
            // in the catch.
            int cigCount = Integer.parseInt(cigsPerSchachtel.getText().toString());

            cigData.setCigCount(cigCount);

            int cigPerDay = Integer.parseInt(cigsPerDay.getText().toString());
            cigData.setConsumption(cigPerDay);
            cigData.timepercig = Integer.parseInt(timePerCig.getText().toString());

            cigData.setPrice(price);

            // The date is rebuilt from the label texts joined by a space, the same shape
            // loadFromDatabase split apart.
            Date d = DataModule.getInstance().stringToDate(quitDate.getText().toString() + " " + quitTime.getText().toString());
            cigData.setDate(d);

            ContentValues iv = new ContentValues();
            if(cigData.getCigCount() == 0)
                Log.e("","");

            // Keys are columns of the "cigp" table; the quit moment goes into "pricecreate" as the
            // same joined label text.
            iv.put("waehr", waehrungsspinner.getSelectedItem().toString());
            iv.put("cigcount", cigData.getCigCount());
            iv.put("cigperday", cigData.getConsumption());
            iv.put("price", Double.valueOf(cigData.getPrice()));
            iv.put("pricepercig", 0.25);

            String strd = quitDate.getText().toString() + " " + quitTime.getText().toString();
            iv.put("pricecreate", strd);
            iv.put("timepercig", "" + timePerCig.getText().toString());

            DatabaseConnector dc = DatabaseConnector.getInstance(this, DataModule.getInstance().getDbName());
            SQLiteDatabase db = dc.getDb();
            // Only updates the row whose cigid is "app"; if no such row exists, nothing is written
            // and no error is raised.
            db.update("cigp", iv, "cigid = ?", new String[]{"app"});

            // Started only after the table row has been updated.
            CigDataAT at = new CigDataAT(DataModule.getInstance().getMainActivity(),"", null);
            at.execute("");

            Log.i("STRDATE", "strd");

            // Records when the quit settings were last saved, as milliseconds since the epoch.
            settings.edit().putLong("quitset", new Date().getTime()).commit();

            // Same routing as the abort button: the welcome flow continues to the main activity,
            // otherwise the activity just closes.
            if ((getIntent().getExtras().getBoolean("fromWelcome", false))) {
                startMainActivity();
            } else {
                finish();
            }

        }catch(Exception ex)
        {
            // The error_consume text carries an "_err_" placeholder that is replaced by the
            // exception's toString.
            String text = getResources().getText(R.string.error_consume).toString();

            Toast.makeTextOld(this,text.replace("_err_",""+ex).toString(), 1,getResources().getColor(R.color.red_BASE));

        }
    }

    /**
     * consumeActivity is set through setUp, or taken from the host activity in onCreateDialog when
     * the fragment was recreated without setUp; both onCreateDialog and onTimeSet dereference it.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        /**
         * Set through setUp, or taken from the host activity in onCreateDialog after recreation.
         */
        private ConsumeActivity consumeActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the stored quit date as the default values for the picker
            if (consumeActivity == null)
                consumeActivity = (ConsumeActivity) getActivity();
            // The picker opens on the hour and minute of the current dateQuitDate.
            final Calendar c = Calendar.getInstance();
            c.setTime(consumeActivity.dateQuitDate);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // The clock is 24-hour unless the default language is "en".
            boolean b24 = !DataModule.getInstance().getDefaultLang().equals("en");
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    b24);
        }

        public void setUp(ConsumeActivity consumeActivity) {
            this.consumeActivity = consumeActivity;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Only hour and minute change; the date and the seconds of dateQuitDate are kept.
            final Calendar c = Calendar.getInstance();
            c.setTime(consumeActivity.dateQuitDate);
            c.set(Calendar.HOUR_OF_DAY, hourOfDay);
            c.set(Calendar.MINUTE, minute);

            consumeActivity.dateQuitDate = c.getTime();

            // A future moment fails the step with the aufhoerdatum message; dateQuitDate keeps the
            // picked value, but the time label is not changed. For example, picking 15:30 today at
            // 14:00 fails, and the label still shows the old time.
            if (consumeActivity.dateQuitDate.after(new Date())) {
                consumeActivity.verticalStepperForm.setActiveStepAsUncompleted(consumeActivity.getText(R.string.aufhoerdatum).toString());
            } else {
                consumeActivity.verticalStepperForm.setActiveStepAsCompleted();
                // The label gets the second space-separated token of the formatted date, as in
                // loadFromDatabase.
                String str = Evaluator.df().format(consumeActivity.dateQuitDate).split(" ")[1];
                consumeActivity.quitTime.setText(str);
                if (!DataModule.getInstance().getDefaultLang().equals("de")) {


                    // Outside German, a third token, when present, is appended to the time label,
                    // matching how loadFromDatabase builds it.
                    String strd[] = Evaluator.df().format(consumeActivity.dateQuitDate).trim().split(" ");
                    if (!DataModule.getInstance().getDefaultLang().equals("de")) {
                        if (!strd[1].contains("AM") || !strd[1].contains("PM"))
                            if (strd.length > 2)
                                consumeActivity.quitTime.setText(consumeActivity.quitTime.getText() + " " + strd[2]);
                    }
                }
            }
        }
    }

    /**
     * Same contract as TimePickerFragment: setUp before show(), or the host activity when recreated.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private ConsumeActivity consumeActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the stored quit date as the default date in the picker
            if (consumeActivity == null)
                consumeActivity = (ConsumeActivity) getActivity();
            // The picker opens on the year, month and day of the current dateQuitDate.
            final Calendar c = Calendar.getInstance();
            c.setTime(consumeActivity.dateQuitDate);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void setUp(ConsumeActivity consumeActivity) {
            this.consumeActivity = consumeActivity;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Calendar.MONTH and the picker both count months from zero, so the month passes
            // through unchanged; the time of day is kept.
            final Calendar c = Calendar.getInstance();
            c.setTime(consumeActivity.dateQuitDate);
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);

            consumeActivity.dateQuitDate = c.getTime();

            // A future date fails the step and leaves the date label unchanged, though
            // dateQuitDate already holds the new value.
            if (consumeActivity.dateQuitDate.after(new Date())) {
                consumeActivity.verticalStepperForm.setActiveStepAsUncompleted(consumeActivity.getText(R.string.aufhoerdatum).toString());
            } else {
                consumeActivity.verticalStepperForm.setActiveStepAsCompleted();
                // Only the first token of the formatted date goes into the label, matching
                // loadFromDatabase.
                consumeActivity.quitDate.setText(Evaluator.df().format(consumeActivity.dateQuitDate).split(" ")[0]);
            }
        }
    }
}
