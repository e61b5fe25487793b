/*
 * Builds the folder and file names under which a test's photos are kept, from the test's row id
 * and the photo's signed position.
 */
package com.dji.tools.droplet.coverage;

import com.dji.tools.droplet.coverage.model.Droplet2;
import com.dji.tools.droplet.utils.DebugLog2;
import com.dji.tools.droplet.utils.ImageUtils;
import com.dji.tools.droplet.utils.log.LogFileUtil;

public class DropletPaths {

    public static String getDropletDirectory(Droplet2 droplet2) {
        if (droplet2 != null) {
            if (droplet2.getDropletId() <= 0) {
                DebugLog2.info("droplet id 获取失败 id=" + droplet2.getDropletId());
            }
            // An id of 0 or below is logged but still used, e.g. the default -1 gives graphicPath
            // + "-1/".
            return ImageUtils.graphicPath + droplet2.getDropletId() + "/";
        } else {
            return ImageUtils.graphicPath;
        }
    }

    public static String getImageName(Droplet2 droplet2, int coords) {
        String imageName = "";
        try {
            // The sign is written into the name, e.g. for test 12, coords -150 gives "12-150.png"
            // and 150 gives "12+150.png"; a null droplet throws inside the try, and "" is
            // returned.
            if (coords < 0) {
                imageName = droplet2.getDropletId() + "-" + Math.abs(coords) + ".png";
            } else {
                imageName = droplet2.getDropletId() + "+" + coords + ".png";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFileUtil.saveLog(e.getMessage());
        }
        DebugLog2.debug("imageName=" + imageName);
        return imageName;
    }

}
