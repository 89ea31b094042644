/*
 * Turns the single output packet of a segmentation run into a SegmentationMask, whose buffer is
 * passed with the packet to zzhy.zzd.
 */
package segmentation;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzhv;
import com.google.android.gms.internal.mlkit_vision_mediapipe.zzhy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class MaskConverter implements u5.a_2 {
    @Override
    public final Object zza(List list) {
        // A list of any size other than one throws IllegalArgumentException.
        Preconditions.checkArgument(list.size() == 1, "The output of Segmentation contains more than one packet, which is not expected.");
        zzhv packet = (zzhv) list.get(0);
        int width = zzhy.zzb(packet);
        int height = zzhy.zza(packet);
        // The buffer is direct and in native byte order, with four bytes per pixel; for example,
        // 640x480 gives 1,228,800 bytes.
        ByteBuffer order = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        zzhy.zzd(packet, order);
        return new SegmentationMask(order, width, height);
    }
}
