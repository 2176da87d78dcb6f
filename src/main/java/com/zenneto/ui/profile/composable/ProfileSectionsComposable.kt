/*
 * Renders a user's profile as sections built from a tree of ConfigProfileField entries and routes
 * clicks on them to a ProfileActionListener. DrawFirstSection and DrawOtherSection pass a
 * section's subfields through DrawFieldContent and DrawProfileItemUnderCondition, which show
 * either a "not set" placeholder or a ProfileItem. ProfileItem decides whether the item is
 * visible, and GetProfileItemView then dispatches on setup.custom and on style to a concrete view.
 * Multi-part values travel as one string joined with "|" and are split again by the style views.
 * Many checks depend on user.me, so the profile owner sees placeholders that other viewers never
 * get.
 */
package com.zenneto.ui.profile.composable

import android.annotation.SuppressLint
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.FlowColumn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.data.config.application.ApplicationDao
import com.zenneto.data.config.profileField.ConfigProfileField
import com.zenneto.data.config.profileField.ProfileFieldDao
import com.zenneto.data.survey.Survey.MatchingSurveyProfileFieldInfo
import com.zenneto.data.user.User
import com.zenneto.helper.BroadcastHelper
import com.zenneto.ui.compose.composable.common.AnimatedList
import com.zenneto.ui.compose.theme.AppTheme
import com.zenneto.ui.profile.ProfileActionListener
import com.zenneto.extension.StringExtension.getStringResourceId

/**
 * Maps each click action to one listener call. EDIT does nothing when profileField is null.
 * GALLERY forwards position even when it is null. The remaining actions ignore both optional
 * arguments.
 */
fun <VM : ProfileActionListener> onProfileButtonClick(
    viewModel: VM,
    profileField: ConfigProfileField? = null,
    position: Int? = null,
    action: OnProfileSectionClickAction
) {
    when (action) {
        OnProfileSectionClickAction.EDIT -> profileField?.let { viewModel.onClickEditProfile(it) }
        OnProfileSectionClickAction.MATCHING_SURVEY -> viewModel.onMatchingSurveyClicked()
        OnProfileSectionClickAction.ASTROLOVE -> viewModel.onAstroLoveClicked()
        OnProfileSectionClickAction.GALLERY -> viewModel.onClickOnGallery(position)
        OnProfileSectionClickAction.GALLERY_PREVIOUS_NEXT -> viewModel.onClickOnPreviousOrNextPicture()
    }
}

/**
 * Draws a section after the first one. Only the first subfield goes inside the section container,
 * which is titled when setup.stringRes resolves to a string. Each remaining subfield is drawn
 * after the container as a standalone ProfileItem. The whole section is skipped when
 * needToBlockToProfileOther returns true.
 */
@Composable
fun DrawOtherSection(
    user: User,
    profileField: ConfigProfileField,
    matchingSurveyInfo: MatchingSurveyProfileFieldInfo?,
    onProfileSectionClick: (OnProfileSectionClickAction) -> Unit
) {
    if (needToBlockToProfileOther(user, profileField))
        return

    // For subfields [a, b, c], the first list is [a] and the rest is [b, c]. When subfields is
    // null, both are null, so the loop below draws nothing. A styled field ignores
    // firstSubProfileField, because DrawFieldContent then reads profileField.subfields directly.
    val firstSubProfileField = profileField.subfields?.take(1)
    val otherSubProfileFields = profileField.subfields?.drop(1)
    // A null at any step of this chain leaves the section untitled and selects
    // ProfileSectionWithoutTitle.
    val sectionTitle = profileField.setup?.stringRes?.getStringResourceId()?.let { stringResource(id = it) }

    if (sectionTitle != null)
        ProfileSectionWithTitle(
            isMe = user.me,
            sectionTitle = sectionTitle,
            onEditClick = {
                onProfileSectionClick(OnProfileSectionClickAction.EDIT)
            }
        ) {
            DrawFieldContent(
                user = user,
                profileField = profileField,
                subProfileFields = firstSubProfileField,
                matchingSurveyInfo = matchingSurveyInfo,
                onClick = onProfileSectionClick
            )
        }
    else
        ProfileSectionWithoutTitle(
            isMe = user.me,
            onEditClick = { onProfileSectionClick(OnProfileSectionClickAction.EDIT) }
        ) {
            DrawFieldContent(
                user = user,
                profileField = profileField,
                subProfileFields = firstSubProfileField,
                matchingSurveyInfo = matchingSurveyInfo,
                onClick = onProfileSectionClick
            )
        }

    // Each remaining subfield gets its own fade wrapper and its own value. ProfileItem can still
    // hide the subfield when its value is null.
    otherSubProfileFields?.forEach { subProfileField ->
        AnimatedProfileItem(user = user) {
            ProfileItem(
                user = user,
                profileField = subProfileField,
                value = subProfileField.getValue(user = user),
                needHorizontalMargin = true,
                matchingSurveyInfo = matchingSurveyInfo,
                onClick = onProfileSectionClick
            )
        }
    }
}

/**
 * Returns true only when someone else's profile is shown, no child or grandchild field has a
 * value, and the section id is not "love_section". The owner therefore always sees the section.
 * For example, when another user is viewed and a child and its only grandchild both have null
 * values, the section is blocked.
 */
@Composable
private fun needToBlockToProfileOther(user: User, profileField: ConfigProfileField): Boolean {
    // Keyed on user and profileField, so the scan over subfield values is recomputed only when one
    // of them changes.
    val isFirstLevelNotEmpty = remember(user, profileField) {
        derivedStateOf { profileField.subfields?.any { it.getValue(user) != null } ?: false }
    }

    val isSecondLevelNotEmpty = remember(user, profileField) {
        derivedStateOf {
            // Gathers the grandchildren of every child into one flat list. A child whose subfields
            // is null adds nothing.
            val allSubProfileFields = profileField.subfields?.flatMap { it.subfields.orEmpty() }
            allSubProfileFields?.any { it.getValue(user) != null } ?: false
        }
    }

    val isLoveSection = profileField.id == "love_section"

    return !user.me && !isFirstLevelNotEmpty.value && !isSecondLevelNotEmpty.value && !isLoveSection
}

/**
 * Draws the header from user.summary together with every subfield of the field. Nothing is drawn
 * when summary is null. The last connection is passed only when needLastConnexion() is true, and
 * the distance only when distanceVisibility equals 0.
 */
@Composable
fun DrawFirstSection(
    user: User,
    profileField: ConfigProfileField,
    matchingSurveyInfo: MatchingSurveyProfileFieldInfo?,
    onProfileSectionClick: (OnProfileSectionClickAction) -> Unit
) {
    user.summary?.let { summary ->
        ProfileFirstSectionHeader(
            isMe = user.me,
            pseudo = summary.pseudo,
            age = summary.ageWithComma,
            lastConnexion = if (summary.needLastConnexion()) summary.lastConnexion else null,
            city = summary.city,
            distance = if (user.distanceVisibility == 0) summary.distanceString else null,
            onEditClick = { onProfileSectionClick(OnProfileSectionClickAction.EDIT) },
            content = {
                DrawFieldContent(
                    user = user,
                    profileField = profileField,
                    matchingSurveyInfo = matchingSurveyInfo,
                    onClick = onProfileSectionClick
                )
            }
        )
    }
}

/**
 * Has two modes. When the field has a style, the non-null values of all its subfields are joined
 * with "|" and rendered once under the section field's own style; values "a", null and "b" give
 * "a|b". When there are no subfields, orEmpty turns the null result into "". Without a style, each
 * entry of subProfileFields is drawn separately with its index, so only index 0 can turn into the
 * not-set placeholder.
 */
@Composable
private fun DrawFieldContent(
    user: User,
    profileField: ConfigProfileField,
    subProfileFields: List<ConfigProfileField>? = profileField.subfields,
    matchingSurveyInfo: MatchingSurveyProfileFieldInfo?,
    onClick: (OnProfileSectionClickAction) -> Unit
) {
    if (profileField.style != null) {
        val joinedValue = profileField.subfields
            ?.mapNotNull { it.getValue(user = user) }
            ?.joinToString(separator = "|")

        // No index is passed, so the default 0 applies, and alternateProfileField defaults to the
        // section field itself.
        DrawProfileItemUnderCondition(
            user = user,
            value = joinedValue.orEmpty(),
            profileField = profileField,
            matchingSurveyInfo = matchingSurveyInfo,
            onClick = onClick
        )

    } else {
        // An empty list is passed as subProfileFields, so the placeholder check reads only
        // profileField.subfields.
        subProfileFields?.forEachIndexed { index, subProfileField ->

            DrawProfileItemUnderCondition(
                user = user,
                value = subProfileField.getValue(user = user),
                profileField = profileField,
                subProfileFields = mutableListOf(),
                index = index,
                alternateProfileField = subProfileField,
                matchingSurveyInfo = matchingSurveyInfo,
                onClick = onClick
            )
        }
    }
}

/**
 * Draws profile item under condition
 * @param profileField Field that contains info like style, label, blabla...
 * @param subProfileFields The field's children that we will need in order to calculate if we need to display the not_set view.
 *                         A field may not have children and still need to be displayed if it meets a specific condition
 *
 * @param alternateProfileField The field that contains the value that we will display
 *
 * */
@Composable
private fun DrawProfileItemUnderCondition(
    user: User,
    value: String?,
    profileField: ConfigProfileField,
    subProfileFields: List<ConfigProfileField>? = null,
    index: Int = 0,
    alternateProfileField: ConfigProfileField? = profileField,
    matchingSurveyInfo: MatchingSurveyProfileFieldInfo?,
    onClick: (OnProfileSectionClickAction) -> Unit
) {
    AnimatedProfileItem(user = user) {
        // The placeholder replaces the item entirely. A null alternateProfileField leaves the
        // animated wrapper empty.
        if (needToBeFilteredByNonSetView(user, profileField, subProfileFields, index, alternateProfileField)) {
            ProfileNotSetTextView(stringResource(R.string.not_set), false, true)
        } else if (alternateProfileField != null) {
            ProfileItem(
                user = user,
                profileField = alternateProfileField,
                value = value,
                needHorizontalMargin = true,
                matchingSurveyInfo = matchingSurveyInfo,
                onClick = onClick
            )
        }
    }
}

/**
 * Fades content in and out with the theme's profile list spec and lays it out in a full-width
 * FlowColumn inside AnimatedList.
 */
@SuppressLint("UnusedContentLambdaTargetStateParameter")
@Composable
private fun AnimatedProfileItem(
    user: User,
    content: @Composable () -> Unit
) {
    val transitionSpec = AppTheme.animation.profileListFadeInOutAnimationSpec

    AnimatedList(
        user = user,
        enterAnimation = fadeIn(transitionSpec),
        exitAnimation = fadeOut(transitionSpec)
    ) {
        FlowColumn(modifier = Modifier.fillMaxWidth()) {
            content()
        }
    }
}

/**
 * Returns true only when all of these hold: the owner is viewing, the item has index 0, neither
 * the passed list nor the field's own subfields hold any value, the displayed field has no
 * notSetStringRes, and the section is neither presentation nor love. For example, the owner with
 * all values null on a field id "hobbies" gets the generic not_set text. If the displayed field
 * has notSetStringRes, the result is false and ProfileItem handles the not-set case instead.
 */
@Composable
private fun needToBeFilteredByNonSetView(
    user: User,
    profileField: ConfigProfileField,
    subProfileFields: List<ConfigProfileField>?,
    index: Int,
    alternateProfileField: ConfigProfileField?
): Boolean {
    // A null list or a null subfields list counts as having no value, because "== true" maps null
    // to false.
    val isAnySubProfileFieldNotEmpty = remember(user, profileField) {
        derivedStateOf {
            subProfileFields?.any { it.getValue(user = user) != null } == true ||
                    profileField.subfields?.any { it.getValue(user = user) != null } == true
        }
    }

    // True when the displayed field is null, has no setup, or has no custom not-set text.
    val areAllSubProfileFieldEmpty = alternateProfileField?.setup?.notSetStringRes == null
    val isFirstProfileField = index == 0
    val isPresentationSection = profileField.id == "presentation_section"
    val isLoveSection = profileField.id == "love_section"

    return user.me
            && isFirstProfileField
            && !isAnySubProfileFieldNotEmpty.value
            && areAllSubProfileFieldEmpty
            && !isPresentationSection
            && !isLoveSection
}

/**
 * Hides the item only when its value is null and the field is neither custom nor alwaysVisible. An
 * owner whose field has notSetStringRes still sees it. For example, with a null value and neither
 * flag set, the item is shown to the owner when notSetStringRes exists and hidden from everyone
 * else.
 */
@Composable
private fun ProfileItem(
    user: User,
    profileField: ConfigProfileField,
    value: String?,
    needHorizontalMargin: Boolean,
    matchingSurveyInfo: MatchingSurveyProfileFieldInfo?,
    onClick: (OnProfileSectionClickAction) -> Unit
) {
    val shouldShow = remember(profileField.id, user, value) {
        derivedStateOf {
            val isNotOnMe = value == null && profileField.setup?.custom != true && profileField.setup?.alwaysVisible != true
            val needNotSetView = profileField.setup?.notSetStringRes != null && user.me

            !(isNotOnMe) || needNotSetView
        }
    }

    if (shouldShow.value)
        GetProfileItemView(user, value, profileField, needHorizontalMargin, matchingSurveyInfo, onClick)
}

/**
 * Custom fields are dispatched by id to the matching survey view or the astrolove view, and a
 * custom field with any other id draws nothing. All fields that are not custom go to
 * GetStyledView.
 */
@Composable
private fun GetProfileItemView(
    user: User,
    value: String?,
    profileField: ConfigProfileField,
    needHorizontalMargin: Boolean,
    matchingSurveyInfo: MatchingSurveyProfileFieldInfo?,
    onClick: (OnProfileSectionClickAction) -> Unit
) {
    when {
        profileField.setup?.custom == true -> {
            when (profileField.id) {
                "matching_survey" -> GetMatchingSurveyView(matchingSurveyInfo, {
                    onClick(OnProfileSectionClickAction.MATCHING_SURVEY) },
                    profileField.setup?.needExtraTopSpace == true
                )
                "astrolove" -> GetAstroLoveView(user, { onClick(OnProfileSectionClickAction.ASTROLOVE) }, profileField.setup?.needExtraTopSpace ?: false)
            }
        }
        else -> GetStyledView(user, value, profileField, needHorizontalMargin)
    }
}

/**
 * The highlighted values are extended with the value that each one resolves to through
 * ProfileFieldDao.getValueFromHashtag. For example, ["x", "y"] where only x resolves to "X"
 * becomes ["x", "y", "X"]. The style then picks the view, split("|") reverses the joining done in
 * DrawFieldContent, and an unknown style draws nothing.
 */
@Composable
private fun GetStyledView(user: User, value: String?, profileField: ConfigProfileField, needHorizontalMargin: Boolean) {
    val hashtagsValues: List<String>? =
        user.more?.highlightedValues?.toMutableList()?.apply {
            // Iterating over a copy lets add() grow the list without a
            // ConcurrentModificationException, and the added values are not looked up again.
            this.toList().forEach {
                ProfileFieldDao.getValueFromHashtag(it)?.value?.let { value ->
                    add(value)
                }
            }
        }

    when (profileField.style) {
        "inline_text" -> GetTextView(value, hashtagsValues, user.me, profileField.setup?.needExtraTopSpace == true, needHorizontalMargin)
        "title_text" -> GetTitleTextView(profileField.getFieldLabelIdComposable(), value, hashtagsValues, profileField.setup?.needExtraTopSpace == true, needHorizontalMargin)
        "longtext" -> GetLongTextView(value, profileField, hashtagsValues, profileField.setup?.needExtraTopSpace == true, user.me, needHorizontalMargin)
        "chip" -> GetChipView(value?.split("|"), hashtagsValues, needHorizontalMargin)
        "title_chip" -> GetTitleChipIdledView(
            profileField.getFieldLabelIdComposable(),
            value?.split("|"),
            hashtagsValues,
            needHorizontalMargin
        )
        "question" -> GetQuestionView(value?.split("|"), hashtagsValues)
        "label_text" -> GetLabelTextView(value?.split("|"), hashtagsValues, needHorizontalMargin)
        "cursors" -> GetCursorView(profileField, user, needHorizontalMargin)
        else -> { }
    }
}

/**
 * Prefers the label stored in ProfileFieldDao for this id, remembered per id. It falls back to the
 * setup.stringRes resource, treating a blank fallback string as null. The blank check applies only
 * to that fallback.
 */
@Composable
private fun ConfigProfileField.getFieldLabelIdComposable() =
    remember(id) { ProfileFieldDao.get(id)?.label } ?: setup?.stringRes?.getStringResourceId()?.let { stringResource(it) }?.takeIf { it.isNotBlank() }

/**
 * Pipe-separated values are shown comma-separated, so "a|b" becomes "a, b". A null value shows
 * not_set to the owner and nothing to other viewers.
 */
@Composable
private fun GetTextView(value: String?, hashtagsValues: List<String>?, isMe: Boolean, needExtraTopSpace: Boolean, needHorizontalMargin: Boolean) {
    value?.split("|")?.joinToString(", ")?.let { text ->
        ProfileTextView(text, hashtagsValues, needExtraTopSpace, needHorizontalMargin)
    } ?: run {
        if (isMe) ProfileNotSetTextView(stringResource(R.string.not_set), needExtraTopSpace, needHorizontalMargin)
    }
}

/**
 * Expects "title|text". With fewer than two parts nothing is drawn, and any parts after the second
 * are ignored.
 */
@Composable
private fun GetLabelTextView(splittedValue: List<String>?, hashtagsValues: List<String>?, needHorizontalMargin: Boolean) {
    val title = splittedValue?.firstOrNull()
    val text = splittedValue?.getOrNull(1)

    if (title != null && text != null) {
        ProfileLabelTextView(title, text, hashtagsValues, true, needHorizontalMargin)
    }
}

/**
 * Other viewers get the long-text view even when the value is null. For the owner, a null value
 * falls back first to the field's own notSetStringRes text and then to the generic not_set string.
 */
@Composable
private fun GetLongTextView(value: String?, profileField: ConfigProfileField, hashtagsValues: List<String>?, needExtraTopSpace: Boolean, isMe: Boolean, needHorizontalMargin: Boolean) {
    if (!isMe) ProfileLongTextView(value, hashtagsValues, needExtraTopSpace, needHorizontalMargin)
    else value?.let {
        ProfileLongTextView(value, hashtagsValues, needExtraTopSpace, needHorizontalMargin)
    } ?: profileField.setup?.notSetStringRes?.getStringResourceId()?.let {
        ProfileNotSetTextView(stringResource(it), needExtraTopSpace, needHorizontalMargin)
    } ?: ProfileNotSetTextView(stringResource(R.string.not_set), needExtraTopSpace, needHorizontalMargin)
}

/**
 * Draws nothing unless both the label and the value are present.
 */
@Composable
private fun GetTitleTextView(title: String?, value: String?, hashtagsValues: List<String>?, needExtraTopSpace: Boolean, needHorizontalMargin: Boolean) {
    if(title != null && value != null)
        ProfileTitledTextView(title, value, hashtagsValues, needExtraTopSpace, needHorizontalMargin)
}

/**
 * A null value draws nothing. Tapping a chip hands "TO_MAGIC_SEARCH", with the tapped text under
 * "QUERY", to BroadcastHelper.throwBroadcast.
 */
@Composable
private fun GetChipView(splittedValue: List<String>?, hashtagsValues: List<String>?, needHorizontalMargin: Boolean) {
    splittedValue?.let {
        val onSearchClick = { searchQuery: String ->
            BroadcastHelper.throwBroadcast("TO_MAGIC_SEARCH", hashMapOf("QUERY" to searchQuery))
        }
        ProfileChipView(
            content = splittedValue,
            hashtagsValues = hashtagsValues,
            onSuggestionSearchClick = onSearchClick,
            needHorizontalMargin = needHorizontalMargin
        )
    }
}

/**
 * Works like GetChipView but adds a label, and draws nothing when either the title or the values
 * are missing.
 */
@Composable
private fun GetTitleChipIdledView(
    title: String?,
    splittedValue: List<String>?,
    hashtagsValues: List<String>? = null,
    needHorizontalMargin: Boolean
) {
    if (title != null && splittedValue != null) {
        val onSearchClick = { searchQuery: String ->
            BroadcastHelper.throwBroadcast("TO_MAGIC_SEARCH", hashMapOf("QUERY" to searchQuery))
        }
        ProfileChipView(
            label = title,
            content = splittedValue,
            hashtagsValues = hashtagsValues,
            onSuggestionSearchClick = onSearchClick,
            needHorizontalMargin = needHorizontalMargin
        )
    }
}

/**
 * Uses the same "title|text" rule as GetLabelTextView: at least two parts are needed, and extra
 * parts are ignored.
 */
@Composable
private fun GetQuestionView(splittedValue: List<String>?, hashtagsValues: List<String>?) {
    val title = splittedValue?.firstOrNull()
    val text = splittedValue?.getOrNull(1)

    if (title != null && text != null) {
        ProfileQuestionView(title, text, hashtagsValues)
    }
}

/**
 * Only the "love_cursors" id is handled, and any other id draws nothing. Each subfield becomes a
 * seekbar described by its ProfileFieldDao definition.
 */
@Composable
private fun GetCursorView(profileField: ConfigProfileField, user: User, needHorizontalMargin: Boolean) {
    when(profileField.id) {
        "love_cursors" -> {
            ProfileCursorsContainer {
                profileField.subfields?.forEach { subField ->
                    val definition = ProfileFieldDao.get(subField.id)
                    // The right anchor is the second legend when there are exactly two legends,
                    // and otherwise it is the definition's unit. Legends ["low", "high"] give the
                    // anchors "low" and "high". Legends ["low"] give "low" and the unit.
                    val unit = definition
                        ?.legends
                        ?.takeIf { it.size == 2 }
                        ?.last()
                        ?: definition?.unit

                    val label = definition?.subtitle
                    val leftAnchor = definition?.legends?.firstOrNull()
                    val min = definition?.minValue
                    val max = definition?.maxValue
                    // toInt() throws NumberFormatException for a non-numeric stored string. A
                    // missing profile or value stays null.
                    val value = user.profile?.getStringValue(field = subField)?.toInt()

                    ProfileLoveSeekbar(
                        title = label,
                        leftAnchor = leftAnchor,
                        rightAnchor = unit,
                        min = min,
                        max = max,
                        value = value,
                        needHorizontalMargin = needHorizontalMargin
                    )
                }
            }
        }
    }
}

/**
 * Shown only when the matching survey module is enabled, the label resource is not blank, and
 * survey info exists. The button text is hidden once isCompletedBothSides() is true.
 */
@Composable
private fun GetMatchingSurveyView(matchingSurveyInfo: MatchingSurveyProfileFieldInfo?, onClick: () -> Unit, needExtraTopSpace: Boolean) {
    val label = "profile_staticfield_matching_survey".getStringResourceId().let { stringResource(it) }.takeIf{ it.isNotBlank() }

    if (ApplicationDao.isModuleMatchingSurveyEnable() && label != null && matchingSurveyInfo != null) {
        val clickText    = matchingSurveyInfo.buttonText
        val showClickText = !matchingSurveyInfo.isCompletedBothSides()
        ProfileLabelClickableTextView(label, clickText, needExtraTopSpace, showClickText, onClick = onClick)
    }
}

/**
 * Requires the visibility check, non-null fields, and a non-blank label. The text is the percent
 * string formatted with astroPercent converted to Int.
 */
@Composable
private fun GetAstroLoveView(user: User, onClick: () -> Unit, needExtraTopSpace: Boolean) {
    val label = "profile_staticfield_astrolove".getStringResourceId().let{ stringResource(it) }.takeIf { it.isNotBlank() }

    if(user.isAstroLoveProfileFieldVisible() && user.fields != null && label != null)
        ProfileLabelClickableTextView(label, R.string.percent.let { AumApp.getString(it,user.fields?.astroPercent?.toInt()) }, needExtraTopSpace, true, onClick = onClick)
}

/**
 * Draws the rating container only when ratings are visible, with one row per criteria and rating
 * pair. A null rating leaves the container empty.
 */
@Composable
fun DrawUserRating(user: User) {
    if (user.isRatingsProfileFieldVisible()) {
        ProfileRatingContainer {
            user.rating?.valuesForProfileView?.forEach { (criteria, rating) ->
                ProfileRatingView(stringResource(criteria.string), rating)
            }
        }
    }
}
