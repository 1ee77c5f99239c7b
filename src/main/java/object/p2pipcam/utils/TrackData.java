/*
 * Synchronized FIFO buffer of byte arrays, where every method locks the instance. Once it holds
 * more than 100 entries, the next add() discards all of them before appending.
 */
package object.p2pipcam.utils;

import java.util.LinkedList;
import java.util.List;

public class TrackData {
	private List<byte[]> _list = new LinkedList<byte[]>();
	public boolean add(byte data[]){
		synchronized (this) {
			// Overflow drops every entry, not just the oldest: the 102nd add finds 101 entries,
			// clears them and leaves one.
			if ( _list.size() > 100){
				_list.clear();
			}
			_list.add(data);
			return true;
		}
	}
	public byte[] get(){
		synchronized (this) {
			if(_list.size() == 0){
				return null;
			}else{
				return _list.remove(0);
			}
		}
	}
	
	/**
	 * Keeps cache_count entries buffered: with 3 queued and cache_count 3 it returns null, and
	 * with 4 it removes the head.
	 */
	public byte[] get(int cache_count) {
		synchronized (this) {
			if(_list.size() <= cache_count){
				return null;
			}else{
				return _list.remove(0);
			}
		}
	}
	
	public int size(){
		synchronized (this) {
			return _list.size();
		}
	}
	
	public void clear(){
		synchronized (this) {
			_list.clear();
		}
	}
}
