// Stand-in for FML's IModBusEvent (net.neoforged.fml.event): marker of the events a mod bus accepts.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
