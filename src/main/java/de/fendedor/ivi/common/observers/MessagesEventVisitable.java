package de.fendedor.ivi.common.observers;

/**
 * Implemented by events. accept picks the visitor method to call. currentIndex is the zero-based
 * position of this event and countEvents is the size of the delivered list.
 */
public interface MessagesEventVisitable<S, V extends MessagesEventVisitor> {
	/**
	 * Yeah, this class is build from the visitor pattern :-)
	 * If password matching "foobar" then run v.visitFooBar(s, currentIndex, countEvents) 
	 * else run v.visitFooBarNoHit(s, currentIdex, countEvents);
	 * 
	 * Like this:
	 * 	interface FooBarVisitor extends MessagesEventVisitor {
	 * 		void visitFooBar(s, currentIndex, countEvents);
	 * 		void visitFooBarNoHit(s, currentIndex, countEvents);
	 * 	}
	 * 
	 * 	class Password implements MessagesEventVisitable<String,FooBarVisitor> {
	 * 		void accept(FooBarVisitor v, String s, int currentIndex, int countEvents) {
	 * 			if("foobar".equals(s)) {
	 * 				v.visitFooBar(s, currentIndex, countEvents);
	 * 			} else {
	 * 				v.visitFooBarNoHit(s, currentIndex, countEvents);
	 * 			}
	 * 		}
	 * 	}
	 */
	public abstract void accept(V v, S s, int currentIndex, int countEvents);
}
