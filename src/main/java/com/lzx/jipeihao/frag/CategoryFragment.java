/*
 * Shows a category screen with a search box, three tab buttons and 33 category buttons, and turns
 * each tap into a product-list launch or an event. onCreate keeps the application context,
 * onViewCreated routes the clicks of every tappable view to onClick, and onClick switches on the
 * view id. Search and category taps build an Intent to ProductList carrying a display "title" and
 * a "word" query of the form title:*X* productname:*X*, while the third tab sends a fixed query
 * instead. The first two tabs only swap which inner layout is visible and which tab is
 * highlighted, and the back button posts a CartEvent on the default EventBus for whatever
 * subscriber handles it.
 */
package com.lzx.jipeihao.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lzx.jipeihao.ProductList;
import com.lzx.jipeihao.R;
import com.lzx.jipeihao.event.CartEvent;

import de.greenrobot.event.EventBus;

/**
 * Acts as its own click listener for every view it registers, so all of its behaviour lives in the
 * single onClick switch on view ids.
 */
public class CategoryFragment extends Fragment implements View.OnClickListener {
	// Index 0 is unused; button typeN maps to type[N]
	String[] type = { "", "巴沙鱼片", "巴沙鱼开背", "巴沙鱼段", "蝴蝶开背", "二去原条", "巴沙鱼砖", "巴沙鱼胃", "巴沙鱼皮", "巴沙鱼鳍",
			"猪副类", "牛副类", "羊副类", "鸡副类", "鸭副类", "鹅副类", "鱼类", "虾类", "蟹类", "茎叶类", "根茎类", "花类", "包子",
			"馒头", "花卷", "面粉类", "大米类", "杂粮类", "食用油类", "酱类", "锅料", "牛肉类", "猪肉类", "鸡肉类" };

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stores the application context rather than the activity; onClick depends on this field,
		// which is safe to read there because onCreate runs before the view exists and before any
		// click can arrive.
		context = getActivity().getApplicationContext();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a null parent, so layout parameters on the root of the layout are not
		// resolved against the container; the returned view is what getView() gives back
		// throughout onClick.
		return inflater.inflate(R.layout.activity_home2, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Every id bound here needs a matching case in onClick. Buttons type1 to type33 line up
		// one to one with entries 1 to 33 of the type array, so adding a category means adding an
		// array entry, a binding and a case together.
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.done).setOnClickListener(this);
		view.findViewById(R.id.menu1).setOnClickListener(this);
		view.findViewById(R.id.menu2).setOnClickListener(this);
		view.findViewById(R.id.menu3).setOnClickListener(this);
		view.findViewById(R.id.type1).setOnClickListener(this);
		view.findViewById(R.id.type2).setOnClickListener(this);
		view.findViewById(R.id.type3).setOnClickListener(this);
		view.findViewById(R.id.type4).setOnClickListener(this);
		view.findViewById(R.id.type5).setOnClickListener(this);
		view.findViewById(R.id.type6).setOnClickListener(this);
		view.findViewById(R.id.type7).setOnClickListener(this);
		view.findViewById(R.id.type8).setOnClickListener(this);
		view.findViewById(R.id.type9).setOnClickListener(this);
		view.findViewById(R.id.type10).setOnClickListener(this);
		view.findViewById(R.id.type11).setOnClickListener(this);
		view.findViewById(R.id.type12).setOnClickListener(this);
		view.findViewById(R.id.type13).setOnClickListener(this);
		view.findViewById(R.id.type14).setOnClickListener(this);
		view.findViewById(R.id.type15).setOnClickListener(this);
		view.findViewById(R.id.type16).setOnClickListener(this);
		view.findViewById(R.id.type17).setOnClickListener(this);
		view.findViewById(R.id.type18).setOnClickListener(this);
		view.findViewById(R.id.type19).setOnClickListener(this);
		view.findViewById(R.id.type20).setOnClickListener(this);
		view.findViewById(R.id.type21).setOnClickListener(this);
		view.findViewById(R.id.type22).setOnClickListener(this);
		view.findViewById(R.id.type23).setOnClickListener(this);
		view.findViewById(R.id.type24).setOnClickListener(this);
		view.findViewById(R.id.type25).setOnClickListener(this);
		view.findViewById(R.id.type26).setOnClickListener(this);
		view.findViewById(R.id.type27).setOnClickListener(this);
		view.findViewById(R.id.type28).setOnClickListener(this);
		view.findViewById(R.id.type29).setOnClickListener(this);
		view.findViewById(R.id.type30).setOnClickListener(this);
		view.findViewById(R.id.type31).setOnClickListener(this);
		view.findViewById(R.id.type32).setOnClickListener(this);
		view.findViewById(R.id.type33).setOnClickListener(this);
	}

	/**
	 * Application context captured in onCreate and null before it runs; it supplies the package
	 * for ProductList intents and is used to look up the input method service.
	 */
	Context context;

	@Override
	public void onClick(View v) {
		// Only the branches that open ProductList assign this; tab 1, tab 2 and back leave it null
		// and never read it.
		Intent i = null;
		switch (v.getId()) {
		// Tab selection is shown by colour alone: the chosen tab turns white and the other two
		// gray. Each branch sets all three, so the result does not depend on which tab was
		// selected before.
		case R.id.menu1:
			getView().findViewById(R.id.menu1).setBackgroundColor(
					getResources().getColor(R.color.white));
			getView().findViewById(R.id.menu2).setBackgroundColor(
					getResources().getColor(R.color.gray));
			getView().findViewById(R.id.menu3).setBackgroundColor(
					getResources().getColor(R.color.gray));
			// Tab 1 shows layout1 and hides layout2; tab 2 below does the reverse.
			getView().findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.layout2).setVisibility(View.GONE);
			break;
		case R.id.menu2:
			getView().findViewById(R.id.menu1).setBackgroundColor(
					getResources().getColor(R.color.gray));
			getView().findViewById(R.id.menu2).setBackgroundColor(
					getResources().getColor(R.color.white));
			getView().findViewById(R.id.menu3).setBackgroundColor(
					getResources().getColor(R.color.gray));
			getView().findViewById(R.id.layout1).setVisibility(View.GONE);
			getView().findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			break;
		case R.id.menu3:
			getView().findViewById(R.id.menu1).setBackgroundColor(
					getResources().getColor(R.color.gray));
			getView().findViewById(R.id.menu2).setBackgroundColor(
					getResources().getColor(R.color.gray));
			getView().findViewById(R.id.menu3).setBackgroundColor(
					getResources().getColor(R.color.white));
			// Tab 3 hides both inner layouts before leaving the screen, so on return neither panel
			// shows until tab 1 or 2 is tapped again.
			getView().findViewById(R.id.layout1).setVisibility(View.GONE);
			getView().findViewById(R.id.layout2).setVisibility(View.GONE);
			// Unlike the keyword and category searches, this query targets a single flag field
			// rather than the title and product name fields.
			i = new Intent(context.getApplicationContext(), ProductList.class);
			i.putExtra("title", "好划算");
			i.putExtra("word", "sheapping:*1*");
			startActivity(i);
			break;
		// Back does nothing to the fragment itself; it posts a CartEvent keyed "backEvent" on the
		// default EventBus, so the effect depends entirely on a registered subscriber that checks
		// that key.
		case R.id.back:
			CartEvent ce = new CartEvent();
			ce.key = "backEvent";
			EventBus.getDefault().post(ce);
			break;
		case R.id.done:
			// Hides the soft keyboard using the done button's window token before reading the
			// field, so the keyboard closes whether or not a search is launched.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().findViewById(R.id.done)
					.getWindowToken(), 0);
			// Takes the search text exactly as typed, without trimming.
			String keyword = ((EditText) (getView()
					.findViewById(R.id.search))).getText().toString();
			// An empty field launches nothing. A field holding only spaces is not equal to the
			// empty string, so it still runs a search for those spaces.
			if (!keyword.equals("")) {
				i = new Intent(context, ProductList.class);
				i.putExtra("title", keyword);
				// The keyword is wrapped in asterisks and matched against both the title and
				// productname fields; for keyword abc the word extra becomes title:*abc*
				// productname:*abc* and the title extra is abc.
				i.putExtra("word", "title:*" + keyword + "* productname:*"
						+ keyword + "*");
				// Fragment.startActivity goes through the host activity, so the application
				// context given to the Intent only names the package of the target component.
				startActivity(i);
			}
			break;
		// Each category case repeats one pattern: button typeN passes type[N] as the title and
		// places it twice in the same two-field wildcard query that the search box builds.
		case R.id.type1:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[1]);
			i.putExtra("word", "title:*" + type[1] + "* productname:*"
					+ type[1] + "*");
			startActivity(i);
			break;
		case R.id.type2:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[2]);
			i.putExtra("word", "title:*" + type[2] + "* productname:*"
					+ type[2] + "*");
			startActivity(i);
			break;
		case R.id.type3:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[3]);
			i.putExtra("word", "title:*" + type[3] + "* productname:*"
					+ type[3] + "*");
			startActivity(i);
			break;
		case R.id.type4:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[4]);
			i.putExtra("word", "title:*" + type[4] + "* productname:*"
					+ type[4] + "*");
			startActivity(i);
			break;
		case R.id.type5:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[5]);
			i.putExtra("word", "title:*" + type[5] + "* productname:*"
					+ type[5] + "*");
			startActivity(i);
			break;
		case R.id.type6:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[6]);
			i.putExtra("word", "title:*" + type[6] + "* productname:*"
					+ type[6] + "*");
			startActivity(i);
			break;
		case R.id.type7:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[7]);
			i.putExtra("word", "title:*" + type[7] + "* productname:*"
					+ type[7] + "*");
			startActivity(i);
			break;
		case R.id.type8:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[8]);
			i.putExtra("word", "title:*" + type[8] + "* productname:*"
					+ type[8] + "*");
			startActivity(i);
			break;
		case R.id.type9:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[9]);
			i.putExtra("word", "title:*" + type[9] + "* productname:*"
					+ type[9] + "*");
			startActivity(i);
			break;
		// type10 reads type[10], the eleventh array entry, because index 0 is not used by any
		// button.
		case R.id.type10:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[10]);
			i.putExtra("word", "title:*" + type[10] + "* productname:*"
					+ type[10] + "*");
			startActivity(i);
			break;
		case R.id.type11:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[11]);
			i.putExtra("word", "title:*" + type[11] + "* productname:*"
					+ type[11] + "*");
			startActivity(i);
			break;
		case R.id.type12:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[12]);
			i.putExtra("word", "title:*" + type[12] + "* productname:*"
					+ type[12] + "*");
			startActivity(i);
			break;
		case R.id.type13:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[13]);
			i.putExtra("word", "title:*" + type[13] + "* productname:*"
					+ type[13] + "*");
			startActivity(i);
			break;
		case R.id.type14:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[14]);
			i.putExtra("word", "title:*" + type[14] + "* productname:*"
					+ type[14] + "*");
			startActivity(i);
			break;
		case R.id.type15:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[15]);
			i.putExtra("word", "title:*" + type[15] + "* productname:*"
					+ type[15] + "*");
			startActivity(i);
			break;
		case R.id.type16:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[16]);
			i.putExtra("word", "title:*" + type[16] + "* productname:*"
					+ type[16] + "*");
			startActivity(i);
			break;
		case R.id.type17:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[17]);
			i.putExtra("word", "title:*" + type[17] + "* productname:*"
					+ type[17] + "*");
			startActivity(i);
			break;
		case R.id.type18:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[18]);
			i.putExtra("word", "title:*" + type[18] + "* productname:*"
					+ type[18] + "*");
			startActivity(i);
			break;
		case R.id.type19:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[19]);
			i.putExtra("word", "title:*" + type[19] + "* productname:*"
					+ type[19] + "*");
			startActivity(i);
			break;
		case R.id.type20:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[20]);
			i.putExtra("word", "title:*" + type[20] + "* productname:*"
					+ type[20] + "*");
			startActivity(i);
			break;
		case R.id.type21:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[21]);
			i.putExtra("word", "title:*" + type[21] + "* productname:*"
					+ type[21] + "*");
			startActivity(i);
			break;
		case R.id.type22:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[22]);
			i.putExtra("word", "title:*" + type[22] + "* productname:*"
					+ type[22] + "*");
			startActivity(i);
			break;
		case R.id.type23:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[23]);
			i.putExtra("word", "title:*" + type[23] + "* productname:*"
					+ type[23] + "*");
			startActivity(i);
			break;
		case R.id.type24:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[24]);
			i.putExtra("word", "title:*" + type[24] + "* productname:*"
					+ type[24] + "*");
			startActivity(i);
			break;
		case R.id.type25:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[25]);
			i.putExtra("word", "title:*" + type[25] + "* productname:*"
					+ type[25] + "*");
			startActivity(i);
			break;
		case R.id.type26:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[26]);
			i.putExtra("word", "title:*" + type[26] + "* productname:*"
					+ type[26] + "*");
			startActivity(i);
			break;
		case R.id.type27:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[27]);
			i.putExtra("word", "title:*" + type[27] + "* productname:*"
					+ type[27] + "*");
			startActivity(i);
			break;
		case R.id.type28:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[28]);
			i.putExtra("word", "title:*" + type[28] + "* productname:*"
					+ type[28] + "*");
			startActivity(i);
			break;
		case R.id.type29:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[29]);
			i.putExtra("word", "title:*" + type[29] + "* productname:*"
					+ type[29] + "*");
			startActivity(i);
			break;
		case R.id.type30:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[30]);
			i.putExtra("word", "title:*" + type[30] + "* productname:*"
					+ type[30] + "*");
			startActivity(i);
			break;
		case R.id.type31:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[31]);
			i.putExtra("word", "title:*" + type[31] + "* productname:*"
					+ type[31] + "*");
			startActivity(i);
			break;
		case R.id.type32:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[32]);
			i.putExtra("word", "title:*" + type[32] + "* productname:*"
					+ type[32] + "*");
			startActivity(i);
			break;
		// type33 uses the last entry of the 34-element array; a type34 button pointing at type[34]
		// would throw ArrayIndexOutOfBoundsException.
		case R.id.type33:
			i = new Intent(context, ProductList.class);
			i.putExtra("title", type[33]);
			i.putExtra("word", "title:*" + type[33] + "* productname:*"
					+ type[33] + "*");
			startActivity(i);
			break;
		// No id bound in onViewCreated reaches this branch, since each has its own case above.
		default:
			break;
		}
	}
}
