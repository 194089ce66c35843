package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.callalin.core.toylog.ToyLog;

/**
 * <pre>
 * 전체화면 다이얼로그들을 구현하기 위한 클래스 입니다.
 * 다이얼로그를 구현할때 가급적이면 이 클래스를 상속해서 사용합니다.
 *
 * 다이얼로그를 생성하려면 아래와 같이 해야합니다.
 * <code>NXPDialogFragment.newInstance(android.R.style.Theme_Black_NoTitleBar)
 *                 .showDialog(mActivity, TAG);</code>
 *
 * </pre>
 */
public class NXPDialogFragment extends DialogFragment {

    public final static String KEY_THEME = "android:theme";

    /**
     * 새로운 {@link NXPDialogFragment}객체를 반환합니다.
     *
     * @param style style resource
     * @return {@link NXPDialogFragment}
     */
    public static NXPDialogFragment newInstance(int style) {
        final NXPDialogFragment pdf = new NXPDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, style);
        pdf.setArguments(args);
        return pdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setArguments로 전달된 테마 값을 항상 savedInstanceState에 넣어 DialogFragment가 사용하도록 함
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // DialogFragment reads its theme from the saved state under "android:theme", so the
        // argument is copied there before super runs. Without arguments this throws; a missing
        // theme becomes 0.
        savedInstanceState.putInt(NXPDialogFragment.KEY_THEME, getArguments().getInt(NXPDialogFragment.KEY_THEME, 0));
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final NXPDialogFragment fragment = this;
        // Back presses go to the fragment so subclasses can override onBackPressed.
        return new Dialog(getActivity(), getTheme()) {

            @Override
            public void onBackPressed() {
                fragment.onBackPressed();
            }
        };
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            // Allowing state loss lets this run after the activity saved its state, but the dialog
            // may then not come back on restore. A remaining IllegalStateException is only
            // printed, and the dialog is not shown.
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 다이얼로그 화면을 엽니다. 현재 액티비티가 {@link Activity#isFinishing()}이면 다이얼로그를
     * 생성하지않습니다.
     *
     * @param activity
     * @param tag key값
     */
    public void showDialog(Activity activity, String tag) {
        if (!activity.isFinishing()) {
            show(activity.getFragmentManager(), tag);
        }
    }

    /**
     * 뒤로가기 버튼을 클릭했을때 호출됩니다. 기본적으로 다이얼로그를 종료시키고, 이걸 구현한다면 다음에서 super를 호출하도록 합니다.
     * <code>super.onBackPressed();</code>
     */
    public void onBackPressed() {
        ToyLog.d(getClass().getSimpleName() + " is dismiss");
        dismissAllowingStateLoss(); // 현재 화면을 종료한다
    }

    /**
     * 설명 : 가로모드인지 여부를 체크하는 메소드
     *
     * @return true : Landscape Mode , false : Portrait Mode
     */
    public boolean isLandscape() {
        int mode = getActivity().getResources().getConfiguration().orientation;
        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    protected final View findViewById(int id) {
        // Returns null-dialog failure before onCreateDialog or after dismissal.
        return getDialog().findViewById(id);
    }

    public final LayoutInflater getSupportLayoutInflater() {
        // The no-argument Fragment.getLayoutInflater exists only from API 26; earlier versions use
        // the activity's inflater.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getLayoutInflater();
        } else {
            return getActivity().getLayoutInflater();
        }
    }
}
