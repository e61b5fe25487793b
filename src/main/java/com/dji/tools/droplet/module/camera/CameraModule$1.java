package com.dji.tools.droplet.module.camera;

import android.hardware.Camera;

import java.util.Comparator;

class CameraModule$1
  implements Comparator
{
  /**
   * Returns 1 when size2 is taller, or as tall and wider, so sorting puts larger sizes first.
   */
  public int compareSizes(Camera.Size size1, Camera.Size size2){
    if((size2.height > size1.height) || (size2.height == size1.height && size2.width > size1.width)){
      return 1;
    }else if((size2.height == size1.height) && (size2.width == size1.width)){
      return 0;
    }else{
      return -1;
    }
  }

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
	}
}
