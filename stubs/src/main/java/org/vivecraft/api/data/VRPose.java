// Stand-in for Vivecraft's VRPose (org.vivecraft.api.data): the tracked body parts of one frame.
package org.vivecraft.api.data;

public class VRPose {
    private final VRBodyPartData mainHand;

    public VRPose(VRBodyPartData mainHand) {
        this.mainHand = mainHand;
    }

    public VRBodyPartData getMainHand() {
        return mainHand;
    }
}
