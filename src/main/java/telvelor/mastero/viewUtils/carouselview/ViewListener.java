package telvelor.mastero.viewUtils.carouselview;

import android.view.View;

/**
 * Supplies the page a CarouselView shows at a position.
 */
public interface ViewListener {
    View setViewForPosition(int position);
}
