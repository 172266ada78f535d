/*
 * Drives each cultivation screen through a hosted client and server. ExampleHost starts two
 * players. A key press, item use or block use opens a screen. Helpers draw the open screen into a
 * recording GuiGraphics, find widgets by their drawn label, click a widget's centre or type into
 * it, and tick the host after each action so packets can travel. Assertions then read the
 * server-side capability and sect state to see that a click arrived, and redraw to see that the
 * result came back. Every test relies on start() having made a fresh player and reset the static
 * HUD setting.
 */
package com.example.xianxia_cultivation;

import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.client.ClientConfig;
import com.example.xianxia_cultivation.client.ClientKeyMappings;
import com.example.xianxia_cultivation.client.screen.AlchemyCauldronScreen;
import com.example.xianxia_cultivation.client.screen.CharacterCreationScreen;
import com.example.xianxia_cultivation.client.screen.CultivationMenuScreen;
import com.example.xianxia_cultivation.client.screen.QuestScreen;
import com.example.xianxia_cultivation.client.screen.SectScreen;
import com.example.xianxia_cultivation.client.screen.SkillMenuScreen;
import com.example.xianxia_cultivation.client.screen.TraitRewardDecisionScreen;
import com.example.xianxia_cultivation.content.AlchemyCauldronBlockEntity;
import com.example.xianxia_cultivation.registry.ModBlocks;
import com.example.xianxia_cultivation.registry.ModItems;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.sect.Sect;
import com.example.xianxia_cultivation.sect.SectManager;
import com.example.xianxia_cultivation.sect.SectRank;
import host.ExampleHost;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each screen opened where the game opens it, drawn, and clicked or typed into, the packets travelling both ways. */
class ScreensTest {
    /** A translation key left unresolved in drawn text, e.g. "cultivation.menu.realm". */
    private static final Pattern RAW_KEY = Pattern.compile("\\b[a-z_]+\\.[a-z_]+\\.[a-z_.]+\\b");
    /**
     * The client whose current screen, HUD record and screen record every helper reads.
     */
    private final Minecraft mc = Minecraft.m_91087_();
    /**
     * The first started player, replaced before each test; the second is reached through
     * ExampleHost.players.get(1).
     */
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // Two players are started so the sect tests have someone to invite, promote and kick.
        player = ExampleHost.start("Lin", "Mei");
        // The setting is static, so it is reset here; otherwise a test that turns the HUD off
        // would leave it off for every later test.
        ClientConfig.showKeybindHUD = true;
    }

    /**
     * Reads the server-side data, which is what each click is expected to change; orElseThrow
     * fails the test outright when the capability is absent.
     */
    private static ICultivationData data(ServerPlayer p) {
        return p.getCapability(CultivationProvider.CULTIVATION).resolve().orElseThrow();
    }

    /**
     * Builds the expected text from the same translation keys and arguments the screens use, so
     * checks follow the language file rather than fixed words.
     */
    private static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    /**
     * Null when no screen is open, which is how the tests see that confirm closed the creation
     * screen.
     */
    private Screen screen() {
        return mc.f_91080_;
    }

    /**
     * Pressing and releasing alone does not open anything; the two ticks let the client handle the
     * key and any request and reply finish before the screen is checked.
     */
    private void open(KeyMapping key) {
        key.press();
        key.release();
        ExampleHost.tick(2);
    }

    /** Draws the open screen (wrapped lines joined by spaces) and checks every text came out resolved. */
    private String draw() {
        GuiGraphics g = new GuiGraphics();
        // The mouse is placed at -1,-1, outside the drawn area, so no widget is drawn in its
        // hovered state.
        screen().m_88315_(g, -1, -1, 0.0F);
        // A missing translation therefore fails whichever test drew it, not only tests that look
        // for that text.
        for (String line : g.texts) assertFalse(RAW_KEY.matcher(line).find(), "raw key drawn: " + line);
        return String.join(" ", g.texts);
    }

    private AbstractWidget widget(String label) {
        // Drawing first also runs the raw-key check on the screen being searched.
        draw();
        // Labels must match the full formatted message exactly, so labels with arguments are
        // passed through tr first; when two widgets share a label the first in children() is used.
        return screen().children().stream().filter(w -> w.m_6035_().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + label));
    }

    /** Clicks the widget's middle as the mouse would; true when a widget took the click. */
    private boolean click(AbstractWidget w) {
        // Clicks the centre with button 0; for example, a widget at x 20 that is 100 wide is
        // clicked at x 70. The returned flag is how the tests tell an inactive button, which
        // returns false, from an active one.
        boolean taken = screen().m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
        // Ticks after the click so any packet it sent, and the server's answer, are handled before
        // the caller checks state.
        ExampleHost.tick(2);
        return taken;
    }

    private boolean click(String label) {
        return click(widget(label));
    }

    private void type(String fieldLabel, String text) {
        // Clicking the field focuses it, so the following type call goes into that field and not
        // another one.
        click(fieldLabel);
        screen().type(text);
    }

    private void awaken() {
        // giveItems fills the inventory, and the loop then looks for the Qi unlocking pill among
        // the stacks.
        ExampleHost.run("/css giveItems");
        List<ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41720_() == ModItems.QI_UNLOCKING_PILL.get()) {
                // List.set returns the stack it replaces, so the pill moves into the main hand and
                // its inventory slot is left empty.
                player.m_8061_(EquipmentSlot.MAINHAND, items.set(i, ItemStack.f_41583_));
            }
        }
        ExampleHost.useItem(player, InteractionHand.MAIN_HAND);
        // Waits long enough after using the pill for the awakening to finish and the character
        // creation screen to open.
        ExampleHost.tick(48 + 100 + 5);
    }

    @Test
    void characterCreationTakesNamesAuraAndRerollsThenLocks() {
        awaken();
        assertInstanceOf(CharacterCreationScreen.class, screen());
        String confirm = tr("cultivation.screen.confirm");
        assertTrue(draw().contains(tr("cultivation.screen.character_creation.title")));
        // Both names are still blank here, so confirm must refuse the click.
        assertFalse(click(confirm), "confirm inactive while both names are blank");
        type(tr("cultivation.screen.character_creation.first_name"), "Wei");
        // A surname of only spaces still counts as blank.
        type(tr("cultivation.screen.character_creation.surname"), "  ");
        assertFalse(click(confirm), "confirm inactive while the surname is blank");
        type(tr("cultivation.screen.character_creation.surname"), "Lan");
        // The colour swatches are the widgets with empty labels; picking the third one is what
        // later makes the aura BLUE.
        List<AbstractWidget> colours = screen().children().stream().filter(w -> w.m_6035_().getString().isEmpty()).toList();
        assertTrue(click(colours.get(2)));

        // Each reroll spends one from the server-side count; for example, 5 left becomes 3 after
        // the talent and trait rerolls.
        int rerolls = data(player).getRemainingRerolls();
        assertTrue(click(tr("cultivation.screen.awakening.reroll_talent")));
        assertTrue(click(tr("cultivation.screen.awakening.reroll_trait")));
        assertEquals(rerolls - 2, data(player).getRemainingRerolls());
        assertTrue(draw().contains(tr("cultivation.screen.awakening.rerolls_remaining", rerolls - 2)));
        // Subtracting 99 drives the count down to its floor of zero, so the reroll button turns
        // inactive.
        ExampleHost.run("/css addRerolls -99");
        assertFalse(click(tr("cultivation.screen.awakening.reroll_talent")), "no reroll once none are left");

        assertTrue(click(confirm));
        assertNull(screen());
        assertEquals("Wei", data(player).getFirstName());
        assertEquals("Lan", data(player).getSurname());
        assertEquals(AuraColor.BLUE, data(player).getAuraColor());

        // After a reset and a second awakening, the screen opens locked on the names and colour
        // already chosen.
        ExampleHost.run("/css reset");
        awaken();
        assertTrue(draw().contains(tr("cultivation.screen.character_creation.locked")));
        type(tr("cultivation.screen.character_creation.first_name"), "Zed");
        // The typed name is refused, and the field still holds the name stored the first time.
        assertEquals("Wei", ((EditBox) widget(tr("cultivation.screen.character_creation.first_name"))).m_94155_());
        // In the locked state a colour swatch does not take the click, yet confirm still does.
        assertFalse(click(screen().children().stream().filter(w -> w.m_6035_().getString().isEmpty()).findFirst().orElseThrow()));
        assertTrue(click(confirm));
    }

    @Test
    void cultivationMenuTabsAndKeyListSetting() {
        // Gives the player a realm so the status tab shows cultivation figures.
        ExampleHost.run("/css setRealm 1 stage 3");
        open(ClientKeyMappings.CULTIVATION_MENU);
        assertInstanceOf(CultivationMenuScreen.class, screen());
        String status = draw();
        assertTrue(status.contains(tr("cultivation.menu.section.cultivation")));
        // The status tab prints stats with two decimals, so the expected text is formatted the
        // same way.
        assertTrue(status.contains(String.format("%.2f", player.m_21233_())), "max health");
        assertTrue(status.contains(String.format("%.2f", player.m_21133_(Attributes.f_22279_))), "movement speed");
        assertTrue(click(tr("cultivation.menu.tab.talents_traits")));
        assertTrue(draw().contains(tr("cultivation.menu.talent_title")));
        assertTrue(click(tr("cultivation.menu.tab.settings")));
        assertTrue(draw().contains(tr("cultivation.menu.settings.title")));
        // Before any change the HUD lists the gather key with R as its binding.
        String gatherLine = tr("cultivation.hud.keybind.line", "R", tr("key.xianxia_cultivation.gather_qi"));
        assertTrue(mc.lastHud.texts.contains(gatherLine));
        // The button label names the current state, so clicking the "on" label turns the HUD off
        // and the label becomes "off".
        assertTrue(click(tr("cultivation.menu.settings.keybind_hud_on")));
        assertFalse(ClientConfig.showKeybindHUD);
        assertFalse(mc.lastHud.texts.contains(gatherLine));
        assertTrue(click(tr("cultivation.menu.settings.keybind_hud_off")));
        assertTrue(mc.lastHud.texts.contains(gatherLine));
    }

    @Test
    void skillMenuTogglesFlightAndQiFist() {
        ExampleHost.run("/css setRealm 1 stage 3");
        // 120 xp takes the fist from level 1 to 2 (100 xp) and leaves 20 of the 175 needed for
        // level 3, which is the 2 and 20/175 expected below.
        ExampleHost.run("/css addxp qi_fist 120");
        ExampleHost.run("/css addQi 100");
        open(ClientKeyMappings.SKILLS_MENU);
        assertInstanceOf(SkillMenuScreen.class, screen());
        String shown = draw();
        // At realm 1 flight is shown as locked and names core formation as the realm it needs.
        assertTrue(shown.contains(tr("cultivation.screen.skills.flight_requirement",
                tr("cultivation.screen.skills.locked_name"), tr("cultivation.realm.core_formation"))), shown);
        assertTrue(shown.contains(tr("cultivation.screen.skills.qi_fist_progress", 2,
                tr("cultivation.screen.skills.qi_fist_xp_value", 20, 175))), shown);
        // As with the HUD, the label gives the current state: clicking "off" turns the fist on.
        assertTrue(click(tr("cultivation.screen.skills.qi_fist_off", 2)));
        assertTrue(data(player).isQiFistActive());
        assertTrue(click(tr("cultivation.screen.skills.qi_fist_on", 2)));
        assertFalse(data(player).isQiFistActive());

        // Closes the screen so the next key press builds a new one that reflects realm 3.
        mc.m_91152_(null);
        ExampleHost.run("/css setRealm 3 stage 1");
        open(ClientKeyMappings.SKILLS_MENU);
        // Flight starts enabled at realm 3; turning it off must clear both the stored setting and
        // the ability flag read through m_150110_.
        assertTrue(click(tr("cultivation.screen.skills.flight_on")));
        assertFalse(data(player).isFlightEnabled());
        assertFalse(player.m_150110_().f_35936_);
        assertTrue(click(tr("cultivation.screen.skills.flight_off")));
        assertTrue(data(player).isFlightEnabled());
        assertTrue(player.m_150110_().f_35936_);
    }

    @Test
    void questScreenClaimsAndAsksAboutTraitRewards() {
        // At stage 1 the first quest shows 0 of 5, is active, and cannot be claimed yet.
        ExampleHost.run("/css setRealm 1 stage 1");
        open(ClientKeyMappings.OPEN_QUESTS);
        assertInstanceOf(QuestScreen.class, screen());
        String claim = tr("cultivation.quest_screen.claim");
        assertTrue(draw().contains(tr("mission.xianxia_cultivation.awakening_qi.title")));
        assertTrue(draw().contains(tr("cultivation.quest_screen.progress", "0 / 5")));
        assertTrue(draw().contains(tr("cultivation.quest_screen.status", tr("cultivation.menu.missions.status.active"))));
        assertFalse(click(claim), "claim inactive until ready");

        // Reaching stage 5 fills the quest to 5 of 5, and the screen reflects it when it is drawn.
        ExampleHost.run("/css setRealm 1 stage 5");
        assertTrue(draw().contains(tr("cultivation.quest_screen.progress", "5 / 5")));
        assertTrue(draw().contains(tr("cultivation.quest_screen.status", tr("cultivation.menu.missions.status.ready_to_claim"))));
        int qi = data(player).getQi();
        assertTrue(click(claim));
        // The claimed reward is paid in qi, so the total must rise.
        assertTrue(data(player).getQi() > qi);
        assertTrue(draw().contains(tr("mission.xianxia_cultivation.initial_breakthrough.title")));

        // Skipping quests 2 and 3 and completing quest 4 makes the next claim a trait offer, so a
        // decision screen opens instead of the reward being paid.
        ExampleHost.run("/css skipmission main 2");
        ExampleHost.run("/css skipmission main 3");
        ExampleHost.run("/css completemission main 4");
        assertTrue(click(claim));
        assertInstanceOf(TraitRewardDecisionScreen.class, screen());
        assertTrue(draw().contains(tr("cultivation.menu.missions.trait_dialog.question",
                tr("mission.xianxia_cultivation.trait.celestial_pride"))));
        // Declining returns to the quest list, keeps the default trait and still moves the list on
        // to the next main quest.
        assertTrue(click(tr("cultivation.menu.missions.decline")));
        assertInstanceOf(QuestScreen.class, screen());
        assertEquals(CultivationTrait.DISCIPLINADO, data(player).getTrait());
        assertTrue(draw().contains(tr("mission.xianxia_cultivation.power_accumulation.title")));

        // Quests 5 to 7 are skipped and quest 8 is completed so its trait offer can be accepted;
        // the trait then changes to CORACAO_IMPLACAVEL.
        for (int n = 5; n <= 7; n++) ExampleHost.run("/css skipmission main " + n);
        ExampleHost.run("/css completemission main 8");
        assertTrue(click(claim));
        assertTrue(click(tr("cultivation.menu.missions.accept")));
        assertInstanceOf(QuestScreen.class, screen());
        assertEquals(CultivationTrait.CORACAO_IMPLACAVEL, data(player).getTrait());

        assertTrue(click(tr("cultivation.quest_screen.tab.secondary")));
        // Nothing has given the player a secondary quest, so that tab shows its empty text.
        assertTrue(draw().contains(tr("cultivation.quest_screen.secondary.empty")));
    }

    @Test
    void sectScreenCreatesDonatesManagesAndUnlocks() {
        // The player is set to realm 3 with 20000 qi before the sect is created and the donations
        // are made.
        ExampleHost.run("/css setRealm 3 stage 4");
        ExampleHost.run("/css addQi 20000");
        open(ClientKeyMappings.SECT_MENU);
        assertInstanceOf(SectScreen.class, screen());
        assertTrue(draw().contains(tr("cultivation.screen.sect.no_sect")));
        String create = tr("cultivation.screen.sect.create");
        // As on the creation screen, create is inactive while the name field is blank.
        assertFalse(click(create), "create inactive with a blank name");
        type(tr("cultivation.screen.sect.create_name"), "Azure Cloud");
        assertTrue(click(create));
        assertEquals(SectRank.PATRIARCH, data(player).getSectRank());
        assertTrue(draw().contains(tr("cultivation.screen.sect.donate_title")));

        type(tr("cultivation.screen.sect.donate_amount"), "6000");
        assertTrue(click(tr("cultivation.screen.sect.donate")));
        Sect sect = SectManager.get(player.m_284548_()).getSect("Azure Cloud").orElseThrow();
        // The vault holds a double, so it is compared within a tolerance.
        assertEquals(6000, sect.getSectQiVault(), 1e-9);
        assertTrue(draw().contains(tr("cultivation.screen.sect.vault", "6000")));

        ServerPlayer mei = ExampleHost.players.get(1);
        assertTrue(click(tr("cultivation.screen.sect.tab.members")));
        type(tr("cultivation.screen.sect.target_player"), "Mei");
        assertTrue(click(tr("cultivation.screen.sect.invite")));
        assertEquals(SectRank.OUTER_DISCIPLE, data(mei).getSectRank());
        assertTrue(draw().contains(tr("cultivation.screen.sect.member_line", "Mei", tr("cultivation.sect.rank.outer_disciple"))));
        // The results are ignored because once the target reaches ELDER, further promote clicks
        // may be refused.
        for (int i = 0; i < 3; i++) click(tr("cultivation.screen.sect.promote"));
        assertEquals(SectRank.ELDER, data(mei).getSectRank(), "a promotion stays below the patriarch");
        assertTrue(click(tr("cultivation.screen.sect.kick")));
        // A kicked member's sect name is cleared to empty.
        assertEquals("", data(mei).getCurrentSect());

        assertTrue(click(tr("cultivation.screen.sect.tab.perks")));
        // The vault holds 6000, below the 7500 the defense perk needs, so its unlock is refused.
        assertFalse(click(tr("cultivation.screen.sect.unlock_defense")), "defense needs 7500 in the vault");
        // Unlocking qi regen takes 5000 from the vault: 6000 becomes 1000.
        assertTrue(click(tr("cultivation.screen.sect.unlock_qi_regen")));
        assertTrue(sect.hasQiRegenBuff());
        assertEquals(1000, sect.getSectQiVault(), 1e-9);
        assertTrue(draw().contains(tr("cultivation.screen.sect.unlocked")));
    }

    @Test
    void sectScreenOffersNoManagementOrPerksToADisciple() {
        ServerPlayer mei = ExampleHost.players.get(1);
        // The sect is built directly on the server and owned by the second player, with 8000 qi,
        // which is more than either perk needs, so any refusal below comes from rank alone.
        Sect sect = SectManager.get(mei.m_284548_()).createSect("Jade Peak", mei).orElseThrow();
        sect.addQi(8000);
        sect.setMember(player.m_20148_(), SectRank.OUTER_DISCIPLE);
        data(player).setCurrentSect("Jade Peak");
        data(player).setSectRank(SectRank.OUTER_DISCIPLE);
        // Pushes the membership set directly on the server to the client, where the screen reads
        // it.
        ModNetwork.syncToTrackingAndSelf(player);
        open(ClientKeyMappings.SECT_MENU);
        assertTrue(click(tr("cultivation.screen.sect.tab.members")));
        String shown = draw();
        assertTrue(shown.contains(tr("cultivation.screen.sect.member_line", "Mei", tr("cultivation.sect.rank.patriarch"))), shown);
        // An outer disciple sees the member list but no management section, and invite does not
        // take a click.
        assertFalse(shown.contains(tr("cultivation.screen.sect.management_title")));
        assertFalse(click(tr("cultivation.screen.sect.invite")));
        assertTrue(click(tr("cultivation.screen.sect.tab.perks")));
        assertTrue(draw().contains(tr("cultivation.screen.sect.patriarch_only")));
        assertFalse(click(tr("cultivation.screen.sect.unlock_qi_regen")));
        assertFalse(sect.hasQiRegenBuff());
    }

    @Test
    void cauldronScreenShowsSlotsAndProgress() {
        BlockPos pos = new BlockPos(2, 64, 2);
        // Flag 3 places the block with neighbour updates and a client update, after which using
        // the block opens its screen.
        player.m_9236_().m_7731_(pos, ModBlocks.ALCHEMY_CAULDRON.get().m_49966_(), 3);
        ExampleHost.useBlock(player, pos);
        assertInstanceOf(AlchemyCauldronScreen.class, screen());
        AlchemyCauldronBlockEntity cauldron = (AlchemyCauldronBlockEntity) player.m_9236_().m_7702_(pos);
        // Three tier-1 herbs are put into slots 0 to 2, and 50 ticks later the screen shows 50 of
        // 200 progress.
        for (int i = 0; i < 3; i++) cauldron.items().setStackInSlot(i, new ItemStack(ModItems.SPIRIT_HERB_TIER_1.get()));
        ExampleHost.tick(50);
        // One grey square per slot: 4 container slots plus the 36 player inventory slots.
        assertEquals(4 + 36, mc.lastScreen.fills.stream().filter(f -> f[4] == 0xFF8B8B8B).count(), "a square under every slot");
        String shown = draw();
        assertTrue(shown.contains(tr("container.xianxia_cultivation.alchemy_cauldron.progress", 50, 200)), shown);
    }
}
