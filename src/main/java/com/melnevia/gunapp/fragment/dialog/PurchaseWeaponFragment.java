/*
 * Builds a purchase prompt for one in-app purchase id passed in the fragment's arguments.
 * onCreateDialog picks a fixed descriptive message by comparing that id against the known kit ids.
 * It then offers two buttons: one hands the id to BillingController to start a store purchase or
 * restore, and the other just dismisses. The id is expected in lowercase, which matches how
 * AsyncWeaponLoader stores purchase ids.
 */
package com.melnevia.gunapp.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.melnevia.gunapp.R;

import java.util.Locale;

import net.robotmedia.billing.BillingController;

public class PurchaseWeaponFragment extends SherlockDialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The hosting activity is used as the dialog's context, so the fragment must be attached
        // when the dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());		
		// Stays empty when the id matches none of the branches below, so the dialog then shows its
		// buttons with a blank message.
		String purchasableMessage = "";
		// The fragment must be created with an arguments Bundle that holds this key with a
		// non-null id; otherwise getArguments() or the equals calls below throw. The id is final
		// so the click listener can capture it.
		final String purchaseId = getArguments().getString("com.lfagame.GunApp.PurchaseId");

		// Each known id literal is lowercased with the default locale before comparing, so an id
		// stored in lowercase matches; for example, the literal ending in concealedWeaponKit
		// compares as one ending in concealedweaponkit. After that the match is exact, so an id
		// with other casing, or any unlisted id, falls through every branch.
		if (purchaseId.equals("com.yourcompany.GunApp.kit.modernmilitary".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Modern Military Kit' you can add it permanently for $1.00USD. This kit includes 11 Weapons: A10 Warthog, Apache, M14, M202A1, M249 SAW, Milkor MGL, SPAS-12, B-2 Spirit, Predator Drone, M1 Abrams, MK19.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.concealedWeaponKit".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Concealed Weapon Kit' you can add it permanently for $1.00USD. This kit includes 10 Weapons: Glock 18, SW500, Mauser C96, Walther PPK, Derringer, Snub 38, Boberg XR9, Police Colt, Ballistic Knife, Prison Shank.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";		
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.wth".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'WTH! kit' you can add it permanently for $1.00USD. This kit includes 10 Weapons: nail gun, spud gun, harpoon, drill, baseball bat, cattle prod, molotov, manure spreader, flare gun, and a marshmallow gun.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";		
		} else if (purchaseId.equals("com.yourcompany.GunApp.allkits2".toLowerCase(Locale.getDefault()))) {
			// Unlike the other branches, this one covers all current and future kits plus ad
			// removal, at a higher price than a single kit.
			purchasableMessage = "This will unlock all existing and future GunApp Weapons kits (and remove Advertisements) for $3.00USD. Never pay another penny...everytime we add a kit, you get it for free!\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";		
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.classicmilitary".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Classic Military Kit' you can add it permanently for $1.00USD. This kit includes 10 Weapons: PP-SH41, Destroyer, German 88, MG42, Stuka, Karabiner 98k, Panzer III, Sherman, FG42, M1 Carbine, Fighter FPS.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.uniquekit2".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Unique Kit' you can add it permanently for $1.00USD. This kit includes 10 Weapons: TDI Vector, WA2000, H&K XM25 (IAWS), F2000, Skorpion SMG, TAR 21, AA12, G36C, MPL SMG, KSG12, Liberator.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.scifi2".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'SciFi Kit' you can add it permanently for $1.00USD. This kit includes 10 Weapons: Thors Hammer, Energy Sword, Mech, Plasma Cannon, Lightning Gun, Hadouken,HKG11, Active Denial System, Sentry, Freeze Ray.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";				      		
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.knife".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Knife Kit' you can add it permanently for $1.00USD. This kit includes the following weapons: Throwing Knife, Battle Axe, Samurai Sword, Barbarian Sword, Machete, Atlatl, Pudao, Bowie Knife, Butterfly Knife, KA-BAR, Gladiator Sword, Nail Bat, Scottish Sword, Tomahawk, LoFi Sword.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.musthave".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Must Have Kit' you can add it permanently for $1.00USD. This kit includes the following weapons: M4A1, M4 Carbine + M203 Grenade Launcher, M4 Carbine, AR-15, Colt 1911, MP5k, M1919, M1918 BAR, Sawed-Off Shotgun, Micro Uzi, Walther P38, M60, S&W Magnum 44.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.fps".toLowerCase(Locale.getDefault()))) {
			// This is the one single kit priced differently from the others.
			purchasableMessage = "This weapon is part of the 'FPS Kit' you can add it permanently for $1.99USD. This kit includes the following weapons: Bazooka, Browning FPS, Sniper FPS, AR10, Shotgun FPS, Mark 81 Snakeye, Mech FPS, Crowbar, M4A1 FPS, Double Katana, Boxer, Slingshot, Red Ryder BB.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.ak".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'AK Kit' you can add it permanently for $1.00USD. This kit includes the following weapons: AKM, PKM, PP-19 Bizon, KS-K, Dragunov SVD, Bullpup AK, Gold AK, AK-103 + grenade launcher GP-34, AK-12 + drum + grenade launcher, AKS74u, Draco Pistol, AK-74, Khyber Pass AK.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.funky".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Funky Kit' you can add it permanently for $1.00USD. This kit includes the following weapons: Fart Gun, Noisy Cricket, Lo-Fi Shotgun, Lo-Fi Rocket, Toe, Plunger,Lava, Censor, Lo-Fi Boxer FPS, Ghost Trap, TV remote, and Guitar.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.dutycalls".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Duty Calls Kit' you can add it permanently for $1.00USD. This kit includes the following weapons: FN-FAL, CZ75, Russian APS, CZ805, HK USP, Honey Badger ACC, Makarov, Sig P239, Tac 45, ARX 160, M9 Raffica, and MP7.\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		} else if (purchaseId.equals("com.yourcompany.GunApp.kit.western".toLowerCase(Locale.getDefault()))) {
			purchasableMessage = "This weapon is part of the 'Western Kit' you can add it permanently for $1.00USD. This kit includes the following weapons: Winchester 1873, Henry 1860 repeating rifle, Spencer carbine, Colt 1860 Army revolver, Donkey Kick, Whip, Gatling Gun, Howitzer Cannon, Sharps 1859 (FPS), Pancho Villa 30/30, Colt SAA, and Bar Fight (FPS).\n\nIf you already purchased this kit press the Purchase button to restore. You will NOT be charged again.";
		}
		
		// Every branch feeds this one builder, so adding a kit only means adding a branch above;
		// the buttons and their behaviour are shared.
		builder.setMessage(purchasableMessage)
			.setCancelable(false)
			.setPositiveButton(R.string.ok_send_me_to_the_store, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Starts the billing request for the captured id from the hosting activity.
					// The AlertDialog closes itself after a button click, so no explicit dismiss
					// is needed here. Whether the user is charged or restored is decided by the
					// billing flow, not by this dialog.
					BillingController.requestPurchase(getSherlockActivity(), purchaseId, true, null);
				}
			})
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Dismissing the fragment, not just the dialog, removes it from the fragment
					// manager so it is not shown again later.
					dismiss();
				}
			});
		// The returned dialog is shown and owned by DialogFragment for the fragment's lifetime.
		return builder.create();
	}
}
