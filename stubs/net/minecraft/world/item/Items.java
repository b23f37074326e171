/*
 * Fills each field by reflection with a new Item named after it, never registered, so
 * ForgeRegistries.ITEMS.getKey gives null, unlike Minecraft.
 */
package net.minecraft.world.item;

import java.lang.reflect.Field;

/** Stand-in for Minecraft's Items: each item the mod names is a plain Item named after its field. */
public class Items {
    public static Item
            f_265918_, f_41830_, f_41832_, f_41837_, f_41842_, f_41843_, f_41902_, f_41962_, f_42000_,
            f_42104_, f_42146_, f_42200_, f_42383_, f_42384_, f_42385_, f_42386_, f_42387_, f_42388_,
            f_42389_, f_42390_, f_42391_, f_42392_, f_42393_, f_42394_, f_42395_, f_42396_, f_42397_,
            f_42405_, f_42411_, f_42412_, f_42414_, f_42415_, f_42417_, f_42418_, f_42436_, f_42437_,
            f_42447_, f_42450_, f_42461_, f_42463_, f_42469_, f_42471_, f_42473_, f_42475_, f_42499_,
            f_42502_, f_42523_, f_42526_, f_42543_, f_42545_, f_42577_, f_42578_, f_42580_, f_42584_,
            f_42588_, f_42653_, f_42655_, f_42656_, f_42677_, f_42679_, f_42686_, f_42688_, f_42690_,
            f_42696_, f_42713_, f_42715_, f_42716_, f_42717_, f_42735_, f_42737_, f_42738_, f_42740_,
            f_42741_, f_42747_, f_42770_, f_42799_;

    static {
        for (Field field : Items.class.getFields()) {
            try {
                field.set(null, new Item(field.getName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
