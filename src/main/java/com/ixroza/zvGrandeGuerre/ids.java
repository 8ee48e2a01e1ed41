package com.ixroza.zvGrandeGuerre;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe qui est responsable de mapper le id des boutons avec l'index du circuit
 * Afin de simplifier la logique de rechargmenet des circuits de l'application
 */
public class ids {

	/**
	 * Un Map<index du circuit, liste des ids des boutons du circuit>
	 */
	public static Map<Integer, List <Integer>> circuits = new HashMap<Integer, List <Integer>>();
	public static List<Integer> tmp = new ArrayList<Integer>();
	
	static{
		// panel des boutons du circuit 1
		List <Integer> circ1 = new ArrayList<Integer>();
		// Each list starts with the unsuffixed id, then the suffixed ids in ascending order.
		// Circuits 1 to 5 hold 10, 11, 10, 8 and 11 ids.
		circ1.add(R.id.c1rl);
		circ1.add(R.id.c1rl_1);
		circ1.add(R.id.c1rl_2);
		circ1.add(R.id.c1rl_3);
		circ1.add(R.id.c1rl_4);
		circ1.add(R.id.c1rl_5);
		circ1.add(R.id.c1rl_6);
		circ1.add(R.id.c1rl_7);
		circ1.add(R.id.c1rl_8);
		circ1.add(R.id.c1rl_9);
		// panel des boutons du circuit 2
		List <Integer> circ2 = new ArrayList<Integer>();
		circ2.add(R.id.c2rl);
		circ2.add(R.id.c2rl_1);
		circ2.add(R.id.c2rl_2);
		circ2.add(R.id.c2rl_3);
		circ2.add(R.id.c2rl_4);
		circ2.add(R.id.c2rl_5);
		circ2.add(R.id.c2rl_6);
		circ2.add(R.id.c2rl_7);
		circ2.add(R.id.c2rl_8);
		circ2.add(R.id.c2rl_9);
		circ2.add(R.id.c2rl_10);
		// panel des boutons du circuit 3
		List <Integer> circ3 = new ArrayList<Integer>();
		circ3.add(R.id.c3rl);
		circ3.add(R.id.c3rl_1);
		circ3.add(R.id.c3rl_2);
		circ3.add(R.id.c3rl_3);
		circ3.add(R.id.c3rl_4);
		circ3.add(R.id.c3rl_5);
		circ3.add(R.id.c3rl_6);
		circ3.add(R.id.c3rl_7);
		circ3.add(R.id.c3rl_8);
		circ3.add(R.id.c3rl_9);
		// panel des boutons du circuit 4
		List <Integer> circ4 = new ArrayList<Integer>();
		circ4.add(R.id.c4rl);
		circ4.add(R.id.c4rl_1);
		circ4.add(R.id.c4rl_2);
		circ4.add(R.id.c4rl_3);
		circ4.add(R.id.c4rl_4);
		circ4.add(R.id.c4rl_5);
		circ4.add(R.id.c4rl_6);
		circ4.add(R.id.c4rl_7);
		// panel des boutons du circuit 5
		List <Integer> circ5 = new ArrayList<Integer>();
		circ5.add(R.id.c5rl);
		circ5.add(R.id.c5rl_1);
		circ5.add(R.id.c5rl_2);
		circ5.add(R.id.c5rl_3);
		circ5.add(R.id.c5rl_4);
		circ5.add(R.id.c5rl_5);
		circ5.add(R.id.c5rl_6);
		circ5.add(R.id.c5rl_7);
		circ5.add(R.id.c5rl_8);
		circ5.add(R.id.c5rl_9);
		circ5.add(R.id.c5rl_10);
		
		// Keys run from 1 to 5, not from 0. Any other index gets null from circuits.get. The map
		// and its lists are static and mutable, so they are shared by every user of this class.
		circuits.put(1, circ1);
		circuits.put(2, circ2);
		circuits.put(3, circ3);
		circuits.put(4, circ4);
		circuits.put(5, circ5);

	}
	
}
