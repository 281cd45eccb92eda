/*
 * Serializable holder for one set of strings that the getter creates on first read, so the getter
 * never returns null, even after null has been set.
 */
package com.selrovex.frame.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ObjectBean implements Serializable {
    private Set<String> sceneContractSfzNo;

    public Set<String> getSceneContractSfzNo() {
        if (sceneContractSfzNo == null) {
            sceneContractSfzNo = new HashSet<>();
        }
        return sceneContractSfzNo;
    }

    public void setSceneContractSfzNo(Set<String> sceneContractSfzNo) {
        this.sceneContractSfzNo = sceneContractSfzNo;
    }
}
