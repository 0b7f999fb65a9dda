/*
 * Shows one image in a zoomable view, loading it from the "image" argument. When the "type"
 * argument is exactly "Download", the value is treated as a local file path and decoded with a
 * size cap. Any other type is parsed as a URI and drawn with a custom hierarchy that shows a
 * rotating progress image. Without arguments nothing is loaded.
 */
package com.elnoto.whatsappstatusaver.fragments;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elnoto.whatsappstatusaver.R;
import com.elnoto.whatsappstatusaver.views.zoom.DoubleTapGestureListener;
import com.elnoto.whatsappstatusaver.views.zoom.ZoomableDraweeView;

import java.io.File;

public class FullImageFragment extends Fragment {

    /**
     * Holds a file path or a URI string, depending on type.
     */
    private String image;
    private ZoomableDraweeView iv_full;
    private String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_images, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            image = bundle.getString("image");
            type = bundle.getString("type");

            initUI(view);

        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void initUI(View view) {
        if (getActivity() != null) {
            iv_full = view.findViewById(R.id.iv_full);
            iv_full.setAllowTouchInterceptionWhileZoomed(true);
            iv_full.setTapListener(new DoubleTapGestureListener(iv_full) {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Only delegates, so taps behave exactly as in DoubleTapGestureListener.
                    return super.onSingleTapConfirmed(e);
                }
            });
            // The comparison is case-sensitive, so "download" takes the URI branch.
            if (type.equals("Download")) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(iv_full.getController())
                        .setImageRequest(
                                ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(image)))
                                        .setResizeOptions(new ResizeOptions(1080, 1920))
                                        .setLocalThumbnailPreviewsEnabled(true)
                                        .build())
                        .setTapToRetryEnabled(true)
                        .build();

                iv_full.setController(controller);
            } else {
                Drawable retryDrawable = getActivity().getResources().getDrawable(R.drawable.ic_autorenew_black_24dp);
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(String.valueOf(image)))
                        .build();

                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getActivity().getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .setProgressBarImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                        .setProgressBarImage(new AutoRotateDrawable(retryDrawable, 1000))
                        .setFadeDuration(700)
                        .setRetryImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                        .build();

                iv_full.setHierarchy(hierarchy);

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(iv_full.getController())
                        .setImageRequest(imageRequest)
                        .setTapToRetryEnabled(true)
                        .build();

                iv_full.setController(controller);
            }
        }
    }
}
