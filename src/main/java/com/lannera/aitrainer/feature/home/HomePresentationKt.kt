package com.lannera.aitrainer.feature.home
