// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, play-services-maps),
// which draws through Play services and GL and cannot run here. Its view is a blank View.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one GoogleMap. Callbacks given to getMapAsync run on the main thread after the fragment's
 * view exists, posted rather than called from within getMapAsync, as with the real map, so code
 * after getMapAsync runs first.
 */
public class SupportMapFragment extends Fragment
{
    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public SupportMapFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = new View(inflater.getContext());
        map.view = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A post on the view runs once it is attached, after its first layout: the map is loaded.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                map.onLoaded();
            }
        });
        for (OnMapReadyCallback callback : waiting)
        {
            deliver(callback);
        }
        waiting.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        if (null != getView())
        {
            deliver(callback);
        }
        else
        {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onMapReady(map);
            }
        });
    }
}
