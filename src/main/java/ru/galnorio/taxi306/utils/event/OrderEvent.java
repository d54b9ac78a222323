/*
 * Carries a single signal about orders, whose only kind is REFRESH.
 */
package ru.galnorio.taxi306.utils.event;

public class OrderEvent {

    public final OrderEventType type;

    public OrderEvent(OrderEventType type){
        this.type = type;
    }

    public enum OrderEventType{
        REFRESH
    }


}
