package com.torvalia.app.data
