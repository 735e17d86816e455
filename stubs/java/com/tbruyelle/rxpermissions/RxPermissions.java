// Stand-in for com.tbruyelle.rxpermissions.RxPermissions (RxPermissions for RxJava 1, not served on
// Maven Central). Asks through a headless child fragment of the given fragment.
package com.tbruyelle.rxpermissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * Runtime permission requests as Observables.
 */
public class RxPermissions
{
    private static final String TAG = "RxPermissions";

    private final Fragment fragment;

    public RxPermissions(Fragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * On subscription emits true at once when every permission is already granted; otherwise asks
     * the user and emits whether all of them were granted.
     */
    public Observable<Boolean> request(String... permissions)
    {
        return Observable.defer(() ->
        {
            if (isGranted(permissions))
            {
                return Observable.just(true);
            }
            PermissionsFragment request = new PermissionsFragment();
            Bundle arguments = new Bundle();
            arguments.putStringArray(PermissionsFragment.PERMISSIONS, permissions);
            request.setArguments(arguments);
            fragment.getChildFragmentManager().beginTransaction().add(request, TAG).commitAllowingStateLoss();
            return request.result;
        });
    }

    private boolean isGranted(String... permissions)
    {
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for its permissions once it is created, passes on the answer and removes itself. A copy
     * restored after re-creation has no one waiting and just removes itself.
     */
    public static class PermissionsFragment extends Fragment
    {
        static final String PERMISSIONS = "permissions";
        private static final int REQUEST_CODE = 42;

        final AsyncSubject<Boolean> result = AsyncSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            if (null == savedInstanceState)
            {
                requestPermissions(requireArguments().getStringArray(PERMISSIONS), REQUEST_CODE);
            }
            else
            {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
        {
            if (requestCode != REQUEST_CODE)
            {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults)
            {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onCompleted();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
