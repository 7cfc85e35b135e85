// Stands in for the GPU side of RenderScript allocations (android.renderscript.Allocation) under Robolectric: keeps the
// bytes copied into an allocation, so that StandInYuvToRgb can convert them.
package standin.camera;

import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Allocation.class)
public class StandInAllocation {
    byte[] data;

    @Implementation
    protected void copyFrom(byte[] d) {
        data = d.clone();
    }
}
