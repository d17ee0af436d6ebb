package org.lanririx.breathe;

/**
 * A calendar event. Only the parameter type of CalendarFlippableView.addItem, which nothing calls.
 */
public class EventItem {
}
