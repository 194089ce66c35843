/*
 * Creates placeholder model objects with fixed defaults: an open-ended question around given text,
 * a bare object carrying only an id and class name, an admin user, and a chat object with an empty
 * message. Each call returns a new instance.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.utils.KmmStrings

public object KmmParseObjectCreation {
    public fun createTempQuestionObjectForTextInput(
        text: String,
    ): io.lorralor.sharedmodule.model.KmmSurveyQuestion {
        // The text becomes an "openEnd" question, and the second constructor argument is left
        // null.
        return io.lorralor.sharedmodule.model.KmmSurveyQuestion(
            question = io.lorralor.sharedmodule.model.KmmQuestion(
                type = "openEnd",
                question = text
            ),
            null
        )
    }

    public fun createWith(
        objectId: String?,
        className: String?
    ): KmmParseObject? {
        // If either value is missing, the method returns null instead of a half-filled object.
        if(objectId == null || className == null) {
            return null
        }
        // Any class name produces a KmmUser instance, with only its id and class name set through
        // modify.
        val parseObject = KmmUser()
        parseObject.modify(objectId, className)
        return parseObject
    }

    public fun tempAdminUser(
        context: kotlin.Any,
    ): io.lorralor.sharedmodule.model.KmmUser {
        // The name is looked up by string key for the given context.
        return KmmUser(
            name = KmmStrings.get(context, "common_text_admin"),
            type = "business",
            status = 0
        )
    }

    public fun tempChatObject(
    ): KmmChatObject {
        return KmmChatObject(
            message = ""
        )
    }
}
