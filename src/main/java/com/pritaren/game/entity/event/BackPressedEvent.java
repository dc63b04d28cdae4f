/*
 * Immutable event that carries the id of the instance whose back press is being reported.
 */
package com.pritaren.game.entity.event;

public class BackPressedEvent {

    public final String instanceId;

    public BackPressedEvent(String instanceId) {
        this.instanceId = instanceId;
    }

}
